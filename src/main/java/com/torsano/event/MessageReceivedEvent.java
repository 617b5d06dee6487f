/*
 * Event wrapping a received Message, supplied to the constructor and returned unchanged by
 * getMessage.
 */
package com.torsano.event;

import com.torsano.model.Message;

public class MessageReceivedEvent {

    private Message message;

    public MessageReceivedEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
