/*
 * Immutable Jackson-bound page of gem inventory entries with the same shape as the friend list
 * page: the list, a hasNext flag and a cursor string, all fixed at construction.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class ListGemInventoryResponse implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final List<GemInventoryInfo> list;
	
	private final boolean hasNext;
	
	private final String cursor;

	@JsonCreator
	public ListGemInventoryResponse(
			@JsonProperty("list") List<GemInventoryInfo> list,
			@JsonProperty("hasNext") boolean hasNext,
			@JsonProperty("cursor") String cursor) {
		// The list reference is stored as given, so whoever built it holds the same instance that
		// getList later returns.
		this.list = list;
		this.hasNext = hasNext;
		this.cursor = cursor;
	}

	public List<GemInventoryInfo> getList() {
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
