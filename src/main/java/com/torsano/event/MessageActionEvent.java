/*
 * Event exposing its text as a public final field instead of through a getter.
 */
package com.torsano.event;

public class MessageActionEvent {
    public final String text;

    public MessageActionEvent(String text) {
        this.text = text;
    }
}
