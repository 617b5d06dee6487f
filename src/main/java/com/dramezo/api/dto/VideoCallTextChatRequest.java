/*
 * Carries one text chat message with its thread id, sequence number, messageUid and an optional
 * notTranslate flag, all bound from JSON through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class VideoCallTextChatRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String messageThreadId;
	/**
	 * Boxed, so an absent sequence number stays null.
	 */
	private final Long messageSeqNo;

	private final String message;
	
	/**
	 * Omitted from serialized output when null, so an object built without this flag writes no
	 * notTranslate key at all.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Boolean notTranslate;

	private final String messageUid;

	@JsonCreator
	public VideoCallTextChatRequest(@JsonProperty("messageThreadId") String messageThreadId, @JsonProperty("messageSeqNo") Long messageSeqNo, @JsonProperty("message") String message,
			@JsonProperty("notTranslate") Boolean notTranslate, @JsonProperty("messageUid") String messageUid) {
		this.messageThreadId = messageThreadId;
		this.messageSeqNo = messageSeqNo;
		this.message = message;
		this.notTranslate = notTranslate;
		this.messageUid = messageUid;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public Long getMessageSeqNo() {
		return messageSeqNo;
	}

	public String getMessage() {
		return message;
	}

	public Boolean getNotTranslate()
	{
		return notTranslate;
	}

	public String getMessageUid() {
		return messageUid;
	}

	@Override
	public String toString() {
		// Prints messageUid without quotes, unlike the other strings, and prints the message text
		// in full.
		return "VideoCallTextChatRequest{" +
			   "messageThreadId='" + messageThreadId + '\'' +
			   ", messageSeqNo=" + messageSeqNo +
			   ", message='" + message + '\'' +
			   ", notTranslate=" + notTranslate +
			   ", messageUid=" + messageUid +
			   '}';
	}
}
