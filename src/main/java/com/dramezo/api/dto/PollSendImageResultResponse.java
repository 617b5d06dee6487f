/*
 * Immutable poll result holding a sent flag and a MessageInfo; Jackson fills both through the
 * annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PollSendImageResultResponse {

    private final boolean sent;

    private final MessageInfo messageInfo;

    /**
     * A missing sent key reads as false, because the field is a primitive boolean.
     */
    @JsonCreator
    public PollSendImageResultResponse(
            @JsonProperty("sent") boolean sent,
            @JsonProperty("messageInfo") MessageInfo messageInfo)
    {
        this.sent = sent;
        this.messageInfo = messageInfo;
    }

    public boolean isSent() {
        return sent;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }
}
