/*
 * Jackson-bound, immutable "videoCallChatMsg" event for a chat message sent during a video call.
 * It places the message inside a thread by thread id and sequence number and carries the original
 * text, the translated text and an optional uid. The constructor fills every field once; the
 * getters return them unchanged.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

public class VideoCallTextChatReceived implements Serializable  {
    public static final String TYPE = "videoCallChatMsg";

    private static final long serialVersionUID = 1L;

    private final String messageThreadId;
    /**
     * A boxed Long, so an absent key stays null rather than 0. It has no NON_NULL, so a null
     * sequence number is written as an explicit JSON null.
     */
    private final Long messageSeqNo;
    private final String originalMessage;
    private final String translatedMessage;
    /**
     * Left out of serialized JSON when null, unlike the other four fields.
     */
    @JsonInclude(NON_NULL)
    private final String messageUid;

    /**
     * Bound by JSON names, not by position; nothing is validated, so any field may be null.
     */
    @JsonCreator
    public VideoCallTextChatReceived(
        @JsonProperty("messageThreadId") String messageThreadId,
        @JsonProperty("messageSeqNo") Long messageSeqNo,
        @JsonProperty("originalMessage") String originalMessage,
        @JsonProperty("translatedMessage") String translatedMessage,
        @JsonProperty("messageUid") String messageUid
    ) {
        this.messageThreadId = messageThreadId;
        this.messageSeqNo = messageSeqNo;
        this.originalMessage = originalMessage;
        this.translatedMessage = translatedMessage;
        this.messageUid = messageUid;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public Long getMessageSeqNo() {
        return messageSeqNo;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    /**
     * An instance getter, so default Jackson serialization adds a "type" property.
     */
    public String getType() {
        return TYPE;
    }

    public String getMessageUid() {
        return messageUid;
    }

    /**
     * String fields are wrapped in single quotes, so a null value prints as 'null'; the sequence
     * number is printed unquoted.
     */
    @Override
    public String toString() {
        return "TextChatInVideoCallReceived{" +
            "messageThreadId='" + messageThreadId + '\'' +
            ", messageSeqNo=" + messageSeqNo +
            ", originalMessage='" + originalMessage + '\'' +
            ", translatedMessage='" + translatedMessage + '\'' +
            ", messageUid='" + messageUid + '\'' +
            '}';
    }
}
