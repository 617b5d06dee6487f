/*
 * Generic paging input read by Jackson: a cursor string and a maximum list length, both nullable.
 * Because maxListLen is an Integer, an absent value stays null rather than becoming 0.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PagedListRequest {
	
	private final String cursor;
	private final Integer maxListLen;
	
	@JsonCreator
	public PagedListRequest(@JsonProperty(value = "cursor") String cursor, @JsonProperty(value = "maxListLen") Integer maxListLen) {
		this.cursor = cursor;
		this.maxListLen = maxListLen;
	}

	public String getCursor() {
		return cursor;
	}

	public Integer getMaxListLen() {
		return maxListLen;
	}

}
