package com.dramezo.api.event.gcm;

import com.dramezo.api.dto.MessageInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the response from the server that the message (text, image, video, system message, etc) has been successfully sent.
 *
 */
public class GcmMessageSent extends GcmEvent {

	/**
	 * There is no toString override, so logging this event prints only Object's class name and
	 * hash code, not the message fields.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The ID of the user who has sent the message. */
	private final String userId;

	/** The ID of the message thread the message was sent to. */
	private final String messageThreadId;

	/** The message unique ID. */
	private final String messageUid;	
	
	/** The full {@link MessageInfo} object of the sent message. */
	private final MessageInfo messageInfo;
	
	/**
	 * messageUid is stored next to messageInfo and is not checked against it. Any argument may be
	 * null.
	 */
	@JsonCreator 
	public GcmMessageSent(@JsonProperty("userId") String userId, @JsonProperty("messageThreadId") String messageThreadId,
			@JsonProperty("messageUid") String messageUid, @JsonProperty("messageInfo") MessageInfo messageInfo) {
		this.userId = userId;
		this.messageThreadId = messageThreadId;
		this.messageUid = messageUid;
		this.messageInfo = messageInfo;
	}

	public String getUserId() {
		return userId;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public String getMessageUid() {
		return messageUid;
	}

	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	@Override
	public String getType() {
		return GcmMessageSent.class.getSimpleName();
	}
}
