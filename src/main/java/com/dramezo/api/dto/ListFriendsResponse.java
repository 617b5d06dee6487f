/*
 * Immutable Jackson-bound page of friend list items, together with a flag for further pages and a
 * cursor string. All three are set once by the constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class ListFriendsResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final List<FriendListItem> list;
	
	private final boolean hasNext;
	
	private final String cursor;

	@JsonCreator
	public ListFriendsResponse(
			@JsonProperty("list") List<FriendListItem> list,
			@JsonProperty("hasNext") boolean hasNext,
			@JsonProperty("cursor") String cursor) {
		this.list = list;
		this.hasNext = hasNext;
		this.cursor = cursor;
	}

	public List<FriendListItem> getList() {
		return list;
	}

	/**
	 * Jackson strips the "is" prefix from this getter, so the serialized key is hasNext, matching
	 * the creator parameter.
	 */
	public boolean isHasNext() {
		return hasNext;
	}

	public String getCursor() {
		return cursor;
	}

	@Override
	public String toString() {
		return "ListFriendsResponse{" +
				"list=" + list +
				", hasNext=" + hasNext +
				", cursor='" + cursor + '\'' +
				'}';
	}
}
