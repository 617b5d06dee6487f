/*
 * Immutable request body naming a message by thread id and sequence number; Jackson builds it
 * through the annotated constructor, and the two getters return the values exactly as stored.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancelVideoCallRequest {

    private final String messageThreadId;

    private final Long messageSeqNo;

    /**
     * Jackson binds the JSON keys messageThreadId and messageSeqNo to these arguments, and an
     * absent key leaves its boxed field null.
     */
    @JsonCreator
    public CancelVideoCallRequest(@JsonProperty("messageThreadId") String messageThreadId,
            @JsonProperty("messageSeqNo") Long messageSeqNo) {
        super();
        this.messageThreadId = messageThreadId;
        this.messageSeqNo = messageSeqNo;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public Long getMessageSeqNo() {
        return messageSeqNo;
    }

    @Override
    public String toString() {
        return "VideoCallCancelRequest [messageThreadId=" + messageThreadId + ", messageSeqNo=" + messageSeqNo + "]";
    }
}
