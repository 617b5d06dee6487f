package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Event that is notified when the receiving talker has read the messages up to a given sequence number.
 *
 */
public class GcmMessageAcked extends GcmEvent {

	/**
	 * This acknowledges every message up to messageSeqNo, not a single message, according to the
	 * class description.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The ID of the user who receives this event. */
	private final String userId;
	
	/** The ID of the message thread that sent this event. */
	private final String messageThreadId;
	
	/** The sequence number of the latest message that has been read */
	private final int messageSeqNo;
	
	/**
	 * messageSeqNo is a primitive int, so a missing key arrives as 0. The two String IDs may be
	 * null.
	 */
	@JsonCreator 
	public GcmMessageAcked(@JsonProperty("userId") String userId, @JsonProperty("messageThreadId") String messageThreadId,
			@JsonProperty("messageSeqNo") int messageSeqNo) {
		this.userId = userId;
		this.messageThreadId = messageThreadId;
		this.messageSeqNo = messageSeqNo;
	}

	public String getUserId() {
		return userId;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public int getMessageSeqNo() {
		return messageSeqNo;
	}
	
	@Override
	public String getType() {
		return GcmMessageAcked.class.getSimpleName();
	}

	@Override
	public String toString() {
		return "GcmTextMessageAcked [userId=" + userId
				+ ", messageThreadId=" + messageThreadId + ", messageSeqNo="
				+ messageSeqNo + "]";
	}
}
