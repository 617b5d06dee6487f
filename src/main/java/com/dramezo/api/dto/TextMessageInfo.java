/*
 * MessageInfo subclass with two constructors. The short one serves code that has only the sequence
 * number, sender flag, date and content. The Jackson one accepts every key except the superclass's
 * last argument.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class TextMessageInfo extends MessageInfo {
    
    private static final long serialVersionUID = 1L;


    /**
     * Passes null for all eight remaining superclass arguments, so every optional value, such as
     * title, media, link and translation, starts out unset.
     */
    public TextMessageInfo(long messageSeqNo, boolean sentByMe, Date dateMessageSent, String messageContent) {
        super(messageSeqNo, sentByMe, dateMessageSent, messageContent, null, null, null, null, null, null, null, null);
    }
    
    
    /**
     * The JSON key videoCallStatus binds to the parameter videoCallInfo. The twelfth superclass
     * argument is always null on this path.
     */
    @JsonCreator
    public TextMessageInfo(@JsonProperty("messageSeqNo") long messageSeqNo, @JsonProperty("sentByMe") boolean sentByMe,
                           @JsonProperty("dateMessageSent") Date dateMessageSent, @JsonProperty("messageContent") String messageContent,
                           @JsonProperty("title") String title,
                           @JsonProperty("mediaInfo") MediaInfo mediaInfo, @JsonProperty("buttonCaption") String buttonCaption,
                           @JsonProperty("linkUrl") String linkUrl,
                           @JsonProperty("videoCallStatus") VideoCallStatus videoCallInfo,
                           @JsonProperty("systemMessage") Boolean systemMessage, @JsonProperty("translatedMessage") String translatedMessage) {
        super(messageSeqNo, sentByMe, dateMessageSent, messageContent, title, mediaInfo, buttonCaption, linkUrl, videoCallInfo, systemMessage, translatedMessage, null);
    }
}
