/*
 * One page of gem transactions: the list, whether more follows, and a cursor. Jackson builds it
 * through the annotated constructor. Nothing is copied, so getList returns the very list Jackson
 * created, and changes to it are visible here.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Paged list of gem transactions.
 */
public class ListGemTransactionResponse {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds gem transactions (GemTransactionInfo), not inventories.
	 */
	private final List<GemTransactionInfo> list;
	/**
	 * Primitive, so this is false when missing from the JSON. The cursor may be null.
	 */
	private final boolean hasNext;
	/**
	 * Kept as an opaque string that this class never parses or checks.
	 */
	private final String cursor;
	
	@JsonCreator
	public ListGemTransactionResponse(
			@JsonProperty(value = "list") List<GemTransactionInfo> list, 
			@JsonProperty(value = "hasNext") boolean hasNext,
			@JsonProperty(value="cursor") String cursor) {
		this.list = list;
		this.hasNext = hasNext;
		this.cursor = cursor;
	}

	public List<GemTransactionInfo> getList() {
		return list;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public String getCursor() {
		return cursor;
	}

	@Override
	public String toString() {
		return "ListGemInventoryResponse{" +
				"list=" + list +
				", hasNext=" + hasNext +
				", cursor='" + cursor + '\'' +
				'}';
	}

}
