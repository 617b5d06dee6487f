/*
 * Event carrying a numeric userId, a versionCode and a dateSent. All three are boxed, so each can
 * be null when missing from the JSON. Jackson builds it through the @JsonCreator constructor.
 */
package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class GcmPong extends GcmEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * A Long here, whereas GcmTextMessage and GcmNotification hold userId as a String.
	 */
	private final Long userId;
	private final Integer versionCode;
	private final Date dateSent;
	
	@JsonCreator
	public GcmPong(@JsonProperty("userId") Long userId, @JsonProperty("versionCode") Integer versionCode, @JsonProperty("dateSent") Date dateSent) {
		this.userId = userId;
		this.versionCode = versionCode;
		this.dateSent = dateSent;
	}

	public Long getUserId() {
		return userId;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public Date getDateSent() {
		return dateSent;
	}

	@Override
	public String getType() {
		return GcmPong.class.getSimpleName();
	}

	@Override
	public String toString() {
		return "GcmPong{userId=" + userId + ", versionCode=" + versionCode + ", dateSent=" + dateSent + '}';
	}
}
