/*
 * Response holding a message thread id, a sequence number, a state string and a count of seconds
 * since creation, all bound by Jackson from same-named properties. Its STATE_ constants hold the
 * same five strings as those in VideoCallStatus, so state values from either class compare equal
 * with String.equals.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VideoCallStatusQueryResponse {
	
	public static final String STATE_NOT_RESPONDED 	= "NOT_RESPONDED";
	public static final String STATE_ANSWERED 		= "ANSWERED";
	public static final String STATE_DECLINED 		= "DECLINED";
	public static final String STATE_CANCELED 		= "CANCELED";
	public static final String STATE_FINISHED 		= "FINISHED";
	
	private final String messageThreadId;
	private final Long messageSeqNo;
	private final String state;
	/**
	 * Long rather than long, so the value is null when the JSON omits it. A value of 90, for
	 * example, means a minute and a half.
	 */
	private final Long secondsElapsedSinceCreation;

	@JsonCreator
	public VideoCallStatusQueryResponse(@JsonProperty(value = "messageThreadId") String messageThreadId,
			@JsonProperty(value = "messageSeqNo") Long messageSeqNo,
			@JsonProperty(value = "state") String state,
			@JsonProperty(value = "secondsElapsedSinceCreation") Long secondsElapsedSinceCreation) {
		this.messageThreadId = messageThreadId;
		this.messageSeqNo = messageSeqNo;
		this.state = state;
		this.secondsElapsedSinceCreation = secondsElapsedSinceCreation;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public Long getMessageSeqNo() {
		return messageSeqNo;
	}
	
	public String getState() {
		return state;
	}

	public Long getSecondsElapsedSinceCreation() {
		return secondsElapsedSinceCreation;
	}

	@Override
	public String toString() {
		// The string fields are quoted and the Long fields are printed bare, so a null Long shows
		// as null without quotes.
		return "VideoCallStatusQueryResponse{" +
				"messageThreadId='" + messageThreadId + '\'' +
				", messageSeqNo=" + messageSeqNo +
				", state='" + state + '\'' +
				", secondsElapsedSinceCreation=" + secondsElapsedSinceCreation +
				"}";
	}
}
