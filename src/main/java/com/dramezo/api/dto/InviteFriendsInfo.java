/*
 * Immutable Jackson-bound holder of invite data: a message format string, a message code and an
 * optional gem reward count. All three are set once by the constructor and read through getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class InviteFriendsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final String inviteMessageFormat;
	
	private final String inviteMessageCode;

	/**
	 * Boxed Integer, so a missing JSON key gives null, which stays distinct from a reward of 0.
	 */
	private final Integer gemsRewarded;

	@JsonCreator
	public InviteFriendsInfo(
			@JsonProperty("inviteMessageFormat") String inviteMessageFormat,
			@JsonProperty("inviteMessageCode") String inviteMessageCode,
			@JsonProperty("gemsRewarded") Integer gemsRewarded) {
		this.inviteMessageFormat = inviteMessageFormat;
		this.inviteMessageCode = inviteMessageCode;
		this.gemsRewarded = gemsRewarded;
	}

	public String getInviteMessageFormat() {
		return inviteMessageFormat;
	}

	public String getInviteMessageCode() {
		return inviteMessageCode;
	}

	public Integer getGemsRewarded() {
		return gemsRewarded;
	}

	@Override
	public String toString() {
		// Uses a bracketed layout instead of the braces the neighbouring types print.
		return "InviteFriendsInfo [inviteMessageFormat=" + inviteMessageFormat + ", inviteMessageCode=" + inviteMessageCode
				+ ", gemsRewarded=" + gemsRewarded + "]";
	}

}
