/*
 * Immutable request body carrying how many friends were invited and a code identifying the invite
 * message. Jackson builds it through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class NotifyInvitesRequest implements Serializable {

	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final int numFriendsInvited;
	private final String inviteMessageCode;


	/**
	 * numFriendsInvited is a primitive int: a missing property gives 0, and no range check rejects
	 * negative counts.
	 */
	@JsonCreator
	public NotifyInvitesRequest(@JsonProperty("numFriendsInvited") int numFriendsInvited,
			@JsonProperty("inviteMessageCode") String inviteMessageCode) {
		this.numFriendsInvited = numFriendsInvited;
		this.inviteMessageCode = inviteMessageCode;
	}


	public int getNumFriendsInvited() {
		return numFriendsInvited;
	}

	public String getInviteMessageCode() {
		return inviteMessageCode;
	}

	@Override
	public String toString() {
		return "NotifyInvitesRequest [numFriendsInvited=" + numFriendsInvited
				+ ", inviteMessageCode=" + inviteMessageCode + "]";
	}
}
