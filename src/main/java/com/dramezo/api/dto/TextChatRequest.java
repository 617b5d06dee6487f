/*
 * Immutable chat message for a match, holding the match id, message text, an optional notTranslate
 * flag, an optional type and a messageUid. Jackson binds all of them through the annotated
 * constructor. The two TYPE_ constants are values for the type field, but the constructor stores
 * any string, including null, without checking it.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TextChatRequest implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_INTERPRETATION = "INTERPRETATION";
    
    private final String matchId;
    private final String message;
    /**
     * This is serialized only when non-null, so a missing flag and an explicit false produce
     * different JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean notTranslate;
   
    /**
     * NON_NULL drops the type key from serialized JSON when it is null, so a request built without
     * a type is written with no type key at all.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String type;
    
    /**
     * This field has no NON_NULL rule, so unlike notTranslate and type it is written as null when
     * unset.
     */
    private final String messageUid;
    
    
    @JsonCreator
    public TextChatRequest(@JsonProperty("matchId") String matchId, @JsonProperty("message") String message,
                           @JsonProperty("notTranslate") Boolean notTranslate,
                           @JsonProperty("type") String type,
                           @JsonProperty("messageUid") String messageUid) {
        super();
        this.matchId = matchId;
        this.message = message;
        this.notTranslate = notTranslate;
        this.type = type;
        this.messageUid = messageUid;
    }


    public String getMatchId() {
        return matchId;
    }


    public String getMessage() {
        return message;
    }
    
    
    public Boolean getNotTranslate() {
        return notTranslate;
    }
    
    
    public String getType() {
		return type;
	}


    public String getMessageUid() {
        return messageUid;
    }


    @Override
    public String toString() {
        return "TextChatRequest{" +
               "matchId='" + matchId + '\'' +
               ", message='" + message + '\'' +
               ", notTranslate=" + notTranslate +
               ", type='" + type + '\'' +
               ", messageUid='" + messageUid + '\'' +
               '}';
    }
    
    
}
