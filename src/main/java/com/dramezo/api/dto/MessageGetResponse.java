/*
 * One page of messages from Jackson: an array of MessageInfo and a hasNext flag.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class MessageGetResponse {
	
	private final MessageInfo[] messageInfos;
	private final boolean hasNext;
	
	@JsonCreator
	public MessageGetResponse(
			@JsonProperty(value = "messageInfos") MessageInfo[] messageInfos, 
			@JsonProperty(value = "hasNext") boolean hasNext) {
		this.messageInfos = messageInfos;
		this.hasNext = hasNext;
	}

	/**
	 * Returns the stored array, not a copy.
	 */
	public MessageInfo[] getMessageInfos() {
		return messageInfos;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each element, and prints null for a null array.
		return "MessageGetResponse [messageInfos=" + Arrays.toString(messageInfos) + ", hasNext=" + hasNext + "]";
	}
}
