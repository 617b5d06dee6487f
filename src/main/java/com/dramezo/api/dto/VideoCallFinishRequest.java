/*
 * Pairs a message thread id with a sequence number, both read from JSON keys of the same names and
 * returned unchanged.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VideoCallFinishRequest {
	
	private final String messageThreadId;
	/**
	 * Boxed Long, so a missing messageSeqNo stays null instead of becoming 0.
	 */
	private final Long messageSeqNo;

	@JsonCreator
	public VideoCallFinishRequest(@JsonProperty("messageThreadId") String messageThreadId, @JsonProperty("messageSeqNo") Long messageSeqNo) {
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
		return "VideoCallFinishRequest [messageThreadId=" + messageThreadId + ", messageSeqNo=" + messageSeqNo + "]";
	}
}
