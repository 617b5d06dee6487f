/*
 * Immutable request to post a message into a thread. It carries the thread id, a messageUid, the
 * content and an optional notTranslate flag, and Jackson builds it through the annotated
 * constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TextMessageSendRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private final String messageThreadId;
    private final String messageUid;
    private final String messageContent;
    /**
     * This nullable wrapper has no NON_NULL rule, unlike the one in TextChatRequest, so a null
     * value is written out as an explicit null key.
     */
    private final Boolean notTranslate;
    
    
    @JsonCreator
    public TextMessageSendRequest(@JsonProperty("messageThreadId") String messageThreadId,
                                  @JsonProperty("messageUid") String messageUid,
                                  @JsonProperty("messageContent") String messageContent,
                                  @JsonProperty("notTranslate") Boolean notTranslate) {
        super();
        this.messageThreadId = messageThreadId;
        this.messageUid = messageUid;
        this.messageContent = messageContent;
        this.notTranslate = notTranslate;
    }


    public String getMessageThreadId() {
        return messageThreadId;
    }


    public String getMessageUid() {
        return messageUid;
    }


    public String getMessageContent() {
        return messageContent;
    }
    
    
    public Boolean getNotTranslate() {
		return notTranslate;
	}


	@Override
    public String toString() {
        // Prints only the thread id, uid and content; notTranslate does not appear in the text.
        return "TextMessageSendRequest [messageThreadId=" + messageThreadId + ", messageUid=" + messageUid + ", messageContent="
               + messageContent + "]";
    }
}
