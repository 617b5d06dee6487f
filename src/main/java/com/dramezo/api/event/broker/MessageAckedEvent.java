/*
 * Carries a broker event reporting the last acknowledged sequence number for one message thread.
 * Jackson builds it through the annotated constructor and writes it out through the getters, with
 * getType adding the fixed messageAcked tag.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Acked info. */
public class MessageAckedEvent {

    public static final String TYPE = "messageAcked";
    private final String messageThreadId;
    /**
     * Primitive long, so an absent property becomes 0 under Jackson's default settings rather than
     * null.
     */
    private final long lastAckedSeqNo;

    @JsonCreator
    public MessageAckedEvent(@JsonProperty("messageThreadId") String messageThreadId,
                            @JsonProperty("lastAckedSeqNo") long lastAckedSeqNo) {
        this.messageThreadId = messageThreadId;
        this.lastAckedSeqNo = lastAckedSeqNo;
    }

    public String getType() {
        return TYPE;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public long getLastAckedSeqNo() {
        return lastAckedSeqNo;
    }

}
