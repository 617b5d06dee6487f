package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Request for registering CoolFriend.
 *
 */
public class CoolFriendRequest implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * User ID of Cool friend.
	 */
	private final String coolUserId;
	
	/**
	 * Represents the flag sending preferred authentication type to the Azar server.
	 * <ul>
	 * <li>If true, then flagging free authentication for cool user.
	 * <li>If false, then flagging auto (free first auth, then in-app billing)
	 * </ul>
	 */
	private final Boolean freeQuotaOnly;

	/**
	 * @param coolUserId
	 * @param freeQuotaOnly
	 */
	@JsonCreator
	public CoolFriendRequest(
			@JsonProperty("coolUserId") String coolUserId,
			@JsonProperty("freeQuotaOnly") Boolean freeQuotaOnly) {
		super();
		this.coolUserId = coolUserId;
		// freeQuotaOnly is a boxed Boolean, so besides true and false it can be null when the JSON
		// omits it. Callers must decide what null means before unboxing.
		this.freeQuotaOnly = freeQuotaOnly;
	}

	/**
	 * @return the coolUserId
	 */
	public String getCoolUserId() {
		return coolUserId;
	}

	/**
	 * @return the freeQuotaOnly
	 */
	public Boolean getFreeQuotaOnly() {
		return freeQuotaOnly;
	}

	@Override
	public String toString() {
		return "CoolFriendRequest{" +
				"coolUserId='" + coolUserId + '\'' +
				", freeQuotaOnly=" + freeQuotaOnly +
				'}';
	}
}
