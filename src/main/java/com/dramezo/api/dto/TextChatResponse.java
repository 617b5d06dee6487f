/*
 * Immutable reply carrying an optional translated message and a messageUid, built by Jackson
 * through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TextChatResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Both fields are NON_NULL, so a response with no translation is serialized without the
     * translatedMessage key rather than with a null value.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String translatedMessage;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String messageUid;
    
    
    @JsonCreator
    public TextChatResponse(@JsonProperty("translatedMessage") String translatedMessage,
                            @JsonProperty("messageUid") String messageUid) {
        super();
        this.translatedMessage = translatedMessage;
        this.messageUid = messageUid;
    }

    
    public String getTranslatedMessage() {
        return translatedMessage;
    }
    
    
    /**
     * Returns null when the key was absent from the incoming JSON.
     */
    public String getMessageUid() {
        return messageUid;
    }
    
    
    @Override
    public String toString() {
        return "TextChatResponse{" +
               "translatedMessage='" + translatedMessage + '\'' +
               "messageUid='" + messageUid + '\'' +
               '}';
    }
}
