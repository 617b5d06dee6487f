/*
 * Event wrapping a sent Message, supplied to the constructor and returned unchanged by getMessage.
 */
package com.torsano.event;

import com.torsano.model.Message;

public class MessageSentEvent {

    private Message message;

    public MessageSentEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
