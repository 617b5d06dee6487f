/*
 * Lookup result built by Jackson: a found flag plus the matching FriendCandidateInfo. The
 * constructor stores both as given and does not check that the flag and the presence of the info
 * agree.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FriendCandidateLookupResponse {
	
	private final boolean found;
	private final FriendCandidateInfo friendCandidateInfo;
	
	@JsonCreator
	public FriendCandidateLookupResponse(@JsonProperty(value = "found") boolean found,
			@JsonProperty(value = "friendCandidateInfo") FriendCandidateInfo friendCandidateInfo) {
		this.found = found;
		this.friendCandidateInfo = friendCandidateInfo;
	}

	public boolean isFound() {
		return found;
	}

	public FriendCandidateInfo getFriendCandidateInfo() {
		return friendCandidateInfo;
	}
	
}
