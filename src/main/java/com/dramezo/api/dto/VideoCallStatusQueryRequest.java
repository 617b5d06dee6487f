/*
 * Request identifying one video-call message by thread id and sequence number, read by Jackson
 * from same-named properties. It has the same two fields as VideoCallStartRequest2.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VideoCallStatusQueryRequest {
	
	private final String messageThreadId;
	/**
	 * Long, so an absent messageSeqNo stays null rather than becoming 0.
	 */
	private final Long messageSeqNo;
	
	@JsonCreator
	public VideoCallStatusQueryRequest(@JsonProperty(value = "messageThreadId") String messageThreadId,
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
		return "VideoCallStatusQueryRequest [messageThreadId=" + messageThreadId + ", messageSeqNo=" + messageSeqNo + "]";
	}
	
}
