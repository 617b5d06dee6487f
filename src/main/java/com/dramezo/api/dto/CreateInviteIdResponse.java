package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Contains a generated invitation code.
 *
 */
public class CreateInviteIdResponse implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Invitation code.
	 */
	private final String inviteId;

	/**
	 * @param inviteId
	 */
	@JsonCreator
	public CreateInviteIdResponse(@JsonProperty("inviteId") final String inviteId) {
		super();
		// Stored as given with no check, so a response lacking inviteId holds null here.
		this.inviteId = inviteId;
	}

	/**
	 * @return the inviteId
	 */
	public String getInviteId() {
		return inviteId;
	}

	@Override
    public String toString() {
        return "CreateInviteIdResponse [inviteId=" + inviteId + "]";
    }	
}
