package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Contains information for generating invitation code.
 *
 */
public class CreateInviteIdRequest implements Serializable
{
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * How many invites will be established
	 */
	private final int numFriendsInvited;
	
	/**
	 * Message code of the invitation. Message code indicates a specific message template.
	 */
	private final String inviteMessageCode;
	
	/**
	 * @param numFriendsInvited
	 * @param inviteMessageCode
	 */
	@JsonCreator
	public CreateInviteIdRequest(@JsonProperty("numFriendsInvited") final int numFriendsInvited, @JsonProperty("inviteMessageCode") final String inviteMessageCode) {
		super();
		// numFriendsInvited has no range check, so 0, a negative value or an omitted field, which
		// reads as 0, all pass through unchanged.
		this.numFriendsInvited = numFriendsInvited;
		this.inviteMessageCode = inviteMessageCode;
	}
	
	/**
	 * @return the numFriendsInvited
	 */
	public int getNumFriendsInvited() {
		return numFriendsInvited;
	}

	/**
	 * @return the inviteMessageCode
	 */
	public String getInviteMessageCode() {
		return inviteMessageCode;
	}

	/**
	 * This uses the bracket style, unlike the brace style of most sibling DTOs.
	 */
	@Override
    public String toString() {
        return "CreateInviteIdRequest [numFriendsInvited=" + numFriendsInvited + ", inviteMessageCode="
                + inviteMessageCode + "]";
    }
}
