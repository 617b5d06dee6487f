package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents user information about CoolFriend.
 *
 */
public class CoolUserInfo implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * User ID of CoolUser.
	 */
	private final String coolUserId;
	
	/**
	 * Simple name of CoolUser.
	 */
	private final String simpleName;
	
	/**
	 * Gender of CoolUser.
	 */
	private final String gender;
	
	/**
	 * URL for the small profile image.
	 */
	private final String smallProfileImageUrl;
	
	/**
	 * URL for the large profile image.
	 */
	private final String largeProfileImageUrl;
	
	/**
	 * Location of CoolUser.
	 */
	private final Location location;
	
	/**
	 * The amount of coolpoint that CoolUser has.
	 */
	private final long coolPoint;
	
	/**
	 * Represents whether current user sends coolpoint to this coolUser today.
	 */
	private final boolean coolPointSent;
	
	/**
	 * The date when CoolUser made a relationship with current user.
	 */
	private final Date dateCreated;
	
	/**
	 * Represents whether current user has sent a gift to this coolUser.
	 */
	private final boolean giftSent;
	
	/**
	 * Represents whether current user has received a gift from this coolUser.
	 */
	private final boolean giftReceived;

	/**
	 * @param coolUserId
	 * @param simpleName
	 * @param gender
	 * @param smallProfileImageUrl
	 * @param largeProfileImageUrl
	 * @param location
	 * @param coolPoint
	 * @param coolPointSent
	 * @param dateCreated
	 * @param giftSent
	 * @param giftReceived
	 */
	@JsonCreator
	public CoolUserInfo(
			@JsonProperty("coolUserId") String coolUserId,
			@JsonProperty("simpleName") String simpleName,
			@JsonProperty("gender") String gender,
			@JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
			@JsonProperty("largeProfileImageUrl") String largeProfileImageUrl,
			@JsonProperty("location") Location location,
			@JsonProperty("coolPoint") long coolPoint,
			@JsonProperty("coolPointSent")  boolean coolPointSent,
			@JsonProperty("dateCreated") Date dateCreated,
			@JsonProperty("giftSent") boolean giftSent,
			@JsonProperty("giftReceived") boolean giftReceived) {
		// coolPoint and the three booleans are primitives. When the JSON omits them Jackson fills
		// in 0 or false by default, so an absent flag looks like "not sent".
		super();
		this.coolUserId = coolUserId;
		this.simpleName = simpleName;
		this.gender = gender;
		this.smallProfileImageUrl = smallProfileImageUrl;
		this.largeProfileImageUrl = largeProfileImageUrl;
		this.location = location;
		this.coolPoint = coolPoint;
		this.coolPointSent = coolPointSent;
		// The Date is stored and later returned as the same mutable instance. A caller that
		// changes it changes this object too.
		this.dateCreated = dateCreated;
		this.giftSent = giftSent;
		this.giftReceived = giftReceived;
	}

	/**
	 * @return the coolUserId
	 */
	public String getCoolUserId() {
		return coolUserId;
	}

	/**
	 * @return the simpleName
	 */
	public String getSimpleName() {
		return simpleName;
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
	 * @return the largeProfileImageUrl
	 */
	public String getLargeProfileImageUrl() {
		return largeProfileImageUrl;
	}

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @return the coolPoint
	 */
	public long getCoolPoint() {
		return coolPoint;
	}

	/**
	 * @return the coolPointSent
	 */
	public boolean isCoolPointSent() {
		return coolPointSent;
	}

	/**
	 * @return the dateCreated
	 */
	public Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * @return the giftSent
	 */
	public boolean getGiftSent() {
		// Jackson maps both get and is prefixes to the bare names, giftSent and giftReceived.
		// Renaming these getters can change the serialized property names.
		return giftSent;
	}

	/**
	 * @return the giftReceived
	 */
	public boolean getGiftReceived() {
		return giftReceived;
	}

	@Override
	public String toString() {
		return "CoolUserInfo{" +
				"coolUserId='" + coolUserId + '\'' +
				", simpleName='" + simpleName + '\'' +
				", gender='" + gender + '\'' +
				", smallProfileImageUrl='" + smallProfileImageUrl + '\'' +
				", largeProfileImageUrl='" + largeProfileImageUrl + '\'' +
				", location=" + location +
				", coolPoint=" + coolPoint +
				", coolPointSent=" + coolPointSent +
				", dateCreated=" + dateCreated +
				", giftSent=" + giftSent +
				", giftReceived=" + giftReceived +
				'}';
	}
}
