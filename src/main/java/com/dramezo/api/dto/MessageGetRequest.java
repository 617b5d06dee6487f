/*
 * Immutable request for fetching messages from one thread: a starting sequence number, a
 * direction, a maximum count and an acknowledgement switch. Jackson fills it through the annotated
 * constructor. Every field except the thread id is boxed, so a client may omit it and it arrives
 * as null.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MessageGetRequest implements Serializable {

	//
	//	Constants
	//

	public static final String DIRECTION_FORWARD = "forward";
	/**
	 * The two recognised direction strings. The direction field is a free string, and nothing in
	 * this class compares it with these.
	 */
	public static final String DIRECTION_BACKWARD = "backward";


	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final String messageThreadId;
	/**
	 * These fields are nullable, and any defaulting for them is left to the code reading the
	 * request. An omitted maxMessages is null, not 0, so unboxing it without a check throws
	 * NullPointerException.
	 */
	private final Long prevMessageSeqNo;
	private final String direction;
	private final Integer maxMessages;
	private final Boolean noAck;


	@JsonCreator
	public MessageGetRequest(@JsonProperty("messageThreadId") String messageThreadId, @JsonProperty("prevMessageSeqNo") Long prevMessageSeqNo,
			@JsonProperty("direction") String direction, @JsonProperty("maxMessages") Integer maxMessages, @JsonProperty("noAck") Boolean noAck) {
		this.messageThreadId = messageThreadId;
		this.prevMessageSeqNo = prevMessageSeqNo;
		this.direction = direction;
		this.maxMessages = maxMessages;
		this.noAck = noAck;
	}


	public String getMessageThreadId() {
		return messageThreadId;
	}

	public Long getPrevMessageSeqNo() {
		return prevMessageSeqNo;
	}

	public String getDirection() {
		return direction;
	}

	public Integer getMaxMessages() {
		return maxMessages;
	}

	public Boolean getNoAck() {
		return noAck;
	}

	@Override
	public String toString() {
		return "MessageGetRequest{"
				+ "messageThreadId='" + messageThreadId + '\''
				+ ", prevMessageSeqNo=" + prevMessageSeqNo
				+ ", direction='" + direction + '\''
				+ ", maxMessages=" + maxMessages
				+ ", noAck=" + noAck
				+ '}';
	}
}
