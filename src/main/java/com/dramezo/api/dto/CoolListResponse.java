package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Contains CoolFriend list with pagination.
 *
 */
public class CoolListResponse implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * List of cool friends.
	 */
	private final List<CoolUserInfo> list;
	
	/**
	 * Represents whether there is more data to retrieve.
	 */
	private final boolean hasNext;
	
	/**
	 * Retrieval cursor.
	 */
	private final String cursor;

	/**
	 * @param list
	 * @param hasNext
	 * @param cursor
	 */
	@JsonCreator
	public CoolListResponse(
			@JsonProperty("list") List<CoolUserInfo> list,
			@JsonProperty("hasNext") boolean hasNext,
			@JsonProperty("cursor") String cursor) {
		super();
		this.list = list;
		// hasNext is primitive, so a response without it reads as false and paging stops. cursor
		// may be null, and a null cursor prints as the text null in toString.
		this.hasNext = hasNext;
		this.cursor = cursor;
	}

	/**
	 * @return the list
	 */
	public List<CoolUserInfo> getList() {
		return list;
	}

	/**
	 * @return the hasNext
	 */
	public boolean isHasNext() {
		return hasNext;
	}

	/**
	 * @return the cursor
	 */
	public String getCursor() {
		return cursor;
	}

	@Override
	public String toString() {
		return "CoolListResponse{" +
				"list=" + list +
				", hasNext=" + hasNext +
				", cursor='" + cursor + '\'' +
				'}';
	}
}
