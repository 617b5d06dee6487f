/*
 * Jackson builds this from the cursor, size and ratingType properties. All three are object types,
 * so each stays null when the JSON omits it.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RatingListRequest {
	
	private final String cursor;
	private final Integer size;
	private final String ratingType;

	@JsonCreator
	public RatingListRequest(
			@JsonProperty(value = "cursor") String cursor,
			@JsonProperty(value = "size") Integer size,
			@JsonProperty(value = "ratingType") String ratingType) {
		this.cursor = cursor;
		this.size = size;
		this.ratingType = ratingType;
	}

	public String getCursor() {
		return cursor;
	}

	public Integer getSize() {
		return size;
	}

	public String getRatingType() {
		return ratingType;
	}
}
