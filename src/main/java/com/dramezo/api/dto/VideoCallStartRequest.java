/*
 * Pairs a message thread id with a nullable freeQuotaOnly flag, both bound from JSON keys of the
 * same names.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VideoCallStartRequest {
	
	private final String messageThreadId;
	
	private final Boolean freeQuotaOnly;

	@JsonCreator
	public VideoCallStartRequest(@JsonProperty("messageThreadId") String messageThreadId, @JsonProperty("freeQuotaOnly") Boolean freeQuotaOnly) {
		this.messageThreadId = messageThreadId;
		this.freeQuotaOnly = freeQuotaOnly;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}
	
	/**
	 * Returns the boxed Boolean, so callers that unbox it must handle null when the key was
	 * absent.
	 */
	public Boolean isFreeQuotaOnly() {
		return freeQuotaOnly;
	}
	
	@Override
	public String toString() {
		return "VideoCallStartRequest [messageThreadId=" + messageThreadId + ", freeQuotaOnly=" + freeQuotaOnly + "]";
	}
}
