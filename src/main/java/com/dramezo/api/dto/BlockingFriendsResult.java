package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Contains the result of blocking friends.
 *
 */
public class BlockingFriendsResult implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * List of user IDs that were successfully blocked.
	 */
	private final List<String> blockedFriends;

	/**
	 * List of user IDs that were failed to be blocked.
	 */
	private final List<String> failedBlockFriends;
	
	/**
	 * List of user IDs that remain to be processed.
	 */
	private final List<String> remains;
	
	/**
	 * @param blockedFriends
	 * @param failedBlockFriends
	 * @param remains
	 */
	@JsonCreator
	public BlockingFriendsResult(
			@JsonProperty("blockedFriends") List<String> blockedFriends,
			@JsonProperty("failedBlockFriends") List<String> failedBlockFriends,
			@JsonProperty("remains") List<String> remains) {
		super();
		// The three lists are stored as passed, not copied, so later changes by the caller show
		// through the getters. Nothing checks that an ID sits in only one list.
		this.blockedFriends = blockedFriends;
		this.failedBlockFriends = failedBlockFriends;
		this.remains = remains;
	}

	/**
	 * @return the blockedFriends
	 */
	public List<String> getBlockedFriends() {
		// A list missing from the JSON comes back null here rather than empty, so callers must
		// check for null.
		return blockedFriends;
	}

	/**
	 * @return the failedBlockFriends
	 */
	public List<String> getFailedBlockFriends() {
		return failedBlockFriends;
	}

	/**
	 * @return the remains
	 */
	public List<String> getRemains() {
		return remains;
	}

	@Override
	public String toString() {
		return "BlockingFriendsResult{" +
				"blockedFriends=" + blockedFriends +
				", failedBlockFriends=" + failedBlockFriends +
				", remains=" + remains +
				'}';
	}
}
