/*
 * Immutable event carrying only the id of the thread whose row changed; the id is not checked for
 * null.
 */
package com.torsano.event;

/**
 * A message thread's row in the local chat list was updated (posted by MessageRoomActivity).
 */
public class ChatThreadUpdatedEvent {
    private final String threadId;

    public ChatThreadUpdatedEvent(String threadId) {
        this.threadId = threadId;
    }

    public String getThreadId() {
        return threadId;
    }
}
