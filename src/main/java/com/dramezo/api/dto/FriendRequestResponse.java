/*
 * Immutable response holding a MessageThreadInfo and an array of updated InventoryItem objects,
 * both bound by Jackson from same-named properties.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class FriendRequestResponse {
	
	private final MessageThreadInfo messageThreadInfo;
	private final InventoryItem[] updatedItems;
	
	@JsonCreator
	public FriendRequestResponse(
			@JsonProperty(value = "messageThreadInfo") MessageThreadInfo messageThreadInfo,
			@JsonProperty(value = "updatedItems") InventoryItem[] updatedItems) {
		this.messageThreadInfo = messageThreadInfo;
		this.updatedItems = updatedItems;
	}

	public MessageThreadInfo getMessageThreadInfo() {
		return messageThreadInfo;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes a caller makes to it are visible
	 * through this object.
	 */
	public InventoryItem[] getUpdatedItems() {
		return updatedItems;
	}

	@Override
	public String toString() {
		// Arrays.toString renders the items one by one and prints null when the array is null.
		return "FriendRequestResponse [messageThreadInfo=" + messageThreadInfo + ", updatedItems=" + Arrays.toString(updatedItems) + "]";
	}
}
