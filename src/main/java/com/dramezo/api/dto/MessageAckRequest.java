/*
 * Immutable request body naming a message thread and a message sequence number within it. Jackson
 * builds it through the annotated constructor and reads it back through the getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MessageAckRequest implements Serializable {

	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final String messageThreadId;
	/**
	 * A primitive int, so an absent JSON property becomes 0. Other types in this package carry
	 * message sequence numbers as long or Long.
	 */
	private final int messageSeqNo;


	@JsonCreator
	public MessageAckRequest(@JsonProperty("messageThreadId") String messageThreadId, @JsonProperty("messageSeqNo") int messageSeqNo) {
		this.messageThreadId = messageThreadId;
		this.messageSeqNo = messageSeqNo;
	}


	public String getMessageThreadId() {
		return messageThreadId;
	}

	public int getMessageSeqNo() {
		return messageSeqNo;
	}

	@Override
	public String toString() {
		return "MessageAckRequest [messageThreadId=" + messageThreadId
				+ ", messageSeqNo=" + messageSeqNo + "]";
	}
}
