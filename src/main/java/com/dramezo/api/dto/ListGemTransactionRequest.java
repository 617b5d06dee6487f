/*
 * Jackson reads a cursor, a maximum list length and a gem inventory id from JSON properties of the
 * same names.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Paged request for gem transactions.
 */
public class ListGemTransactionRequest {
	
	private final String cursor;
	/**
	 * Integer rather than int, so an absent maxListLen stays null instead of becoming 0.
	 */
	private final Integer maxListLen;
	private final String gemInventoryId;
	
	public ListGemTransactionRequest(
			@JsonProperty(value = "cursor") String cursor, 
			@JsonProperty(value = "maxListLen") Integer maxListLen,
			@JsonProperty(value = "gemInventoryId") String gemInventoryId) {
		this.cursor = cursor;
		this.maxListLen = maxListLen;
		this.gemInventoryId = gemInventoryId;
	}

	public String getCursor() {
		return cursor;
	}

	public Integer getMaxListLen() {
		return maxListLen;
	}
	
	public String getGemInventoryId() {
		return gemInventoryId;
	}

	@Override
	public String toString() {
		return "ListGemTransactionRequest{" +
				"cursor='" + cursor + '\'' +
				", maxListLen=" + maxListLen +
				", gemInventoryId='" + gemInventoryId + '\'' +
				'}';
	}

}
