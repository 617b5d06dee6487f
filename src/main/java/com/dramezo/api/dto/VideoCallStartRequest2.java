/*
 * Request naming one message by its thread id and sequence number, bound by Jackson from
 * same-named properties.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VideoCallStartRequest2 {
	
	private final String messageThreadId;
	/**
	 * Long rather than long, so an omitted messageSeqNo stays null instead of becoming 0.
	 */
	private final Long messageSeqNo;
	
	@JsonCreator
	public VideoCallStartRequest2(@JsonProperty(value = "messageThreadId") String messageThreadId,
			@JsonProperty(value = "messageSeqNo") Long messageSeqNo) {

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
		// The printed label is VideoCallStartRequest, followed by both fields.
		return "VideoCallStartRequest [messageThreadId=" + messageThreadId + ", messageSeqNo=" + messageSeqNo + "]";
	}
	
}
