package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Information of the blocking.
 *
 */
public class BlockingInfo implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * ID of the blocking entity.
	 */
	private final String blockingId;

	/**
	 * Name of the blocked users (usually the name which is displayed to the user).
	 */
	private final String blockedUserSimpleName;

	/**
	 * Gender of the blocked user.
	 */
	private final String gender;

	/**
	 * URL for the blocked user's small profile image.
	 */
	private final String smallProfileImageUrl;
	
	/**
	 * {@link Location} where the blocked user is located.
	 */
	private final Location location;

	/**
	 * @param blockingId
	 * @param blockedUserSimpleName
	 * @param gender
	 * @param smallProfileImageUrl
	 * @param location
	 */
	@JsonCreator
	public BlockingInfo(
			@JsonProperty("blockingId") String blockingId,
			@JsonProperty("blockedUserSimpleName") String blockedUserSimpleName,
			@JsonProperty("gender") String gender,
			@JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
			@JsonProperty("location") Location location) {
		super();
		// Any property missing from the JSON leaves its field null, including location. Nothing
		// here checks that the ID or image URL is present or well formed.
		this.blockingId = blockingId;
		this.blockedUserSimpleName = blockedUserSimpleName;
		this.gender = gender;
		this.smallProfileImageUrl = smallProfileImageUrl;
		this.location = location;
	}

	/**
	 * @return the blockingId
	 */
	public String getBlockingId() {
		return blockingId;
	}

	/**
	 * @return the blockedUserSimpleName
	 */
	public String getBlockedUserSimpleName() {
		return blockedUserSimpleName;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}
	
	/**
	 * @return the smallProfileImageUrl
	 */
	public String getSmallProfileImageUrl() {
		return smallProfileImageUrl;
	}

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * Gender is the one field this text leaves out. Add it here if log output needs it.
	 */
	@Override
	public String toString() {
		return "BlockingInfo{" +
				"blockingId='" + blockingId + '\'' +
				", blockedUserSimpleName='" + blockedUserSimpleName + '\'' +
				", smallProfileImageUrl='" + smallProfileImageUrl + '\'' +
				", location=" + location +
				'}';
	}
}
