/*
 * Immutable payload for a video-call cancellation event, built by Jackson through the annotated
 * constructor and read back through plain getters. It names a user, a message thread and a
 * sequence number within that thread, plus a caller flag, and getType reports the class's simple
 * name.
 */
package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GcmVideoCallCancel extends GcmEvent {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String messageThreadId;
    private final long messageSeqNo;
    private final boolean caller;

    /**
     * Jackson binds JSON properties to these parameters by name. An absent messageSeqNo or caller
     * arrives as 0 or false by default, because primitives cannot hold null.
     */
    @JsonCreator
    public GcmVideoCallCancel(
            @JsonProperty("userId") String userId,
            @JsonProperty("messageThreadId") String messageThreadId,
            @JsonProperty("messageSeqNo") long messageSeqNo,
            @JsonProperty("caller") boolean caller) {
        this.userId = userId;
        this.messageThreadId = messageThreadId;
        this.messageSeqNo = messageSeqNo;
        this.caller = caller;
    }

    public String getUserId() {
        return userId;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public long getMessageSeqNo() {
        return messageSeqNo;
    }

    public boolean isCaller() {
        return caller;
    }

    /**
     * The value comes from the class itself, "GcmVideoCallCancel", so renaming the class changes
     * it.
     */
    @Override
    public String getType() {
        return GcmVideoCallCancel.class.getSimpleName();
    }

    @Override
    public String toString() {
        return "GcmVideoCallCancel{" +
                "userId='" + userId + '\'' +
                ", messageThreadId='" + messageThreadId + '\'' +
                ", messageSeqNo=" + messageSeqNo +
                ", caller=" + caller +
                "} " + super.toString();
    }
}
