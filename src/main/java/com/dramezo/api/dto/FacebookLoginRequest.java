/*
 * Deprecated Facebook login request that holds the access token, Facebook id, device, locale and
 * client fields itself, rather than inheriting them from AbstractLoginRequest as
 * FacebookLoginRequest2 does. The shorter public constructor delegates to the @JsonCreator
 * constructor with null for the deprecated userSettings, so both paths fill the same twelve final
 * fields. Jackson uses the full constructor when reading JSON. The getters return each field
 * unchanged.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Facebook login request DTO
 */
@Deprecated
public class FacebookLoginRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String accessToken;
	private final String facebookId;
	private final String country;
	private final String language;
	private final SimpleLocation location;
	private final String deviceId;
	private final String timeZoneId;
	private final Integer versionCode;
	private final String inviteId;
	/**
	 * Only the JSON constructor can set this. Callers that go through the shorter constructor
	 * always leave it null.
	 */
	@Deprecated
	private final UserSettings userSettings;
	private final ClientProperties clientProperties;
	private final ClientSideUserSettings clientSideUserSettings;

	public FacebookLoginRequest(String accessToken,
			String facebookId,
			String country,
			String language,
			SimpleLocation location,
			String deviceId,
			String timeZoneId,
			Integer versionCode,
			String inviteId,
			ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings) {
		// The null goes in the userSettings slot, which sits between inviteId and
		// clientProperties, so the argument order must match the full constructor exactly.
		this(accessToken, facebookId, country, language, location, deviceId, timeZoneId, versionCode, inviteId, null, clientProperties, clientSideUserSettings);
	}

	/**
	 * Each JSON property maps one-to-one to a field. Every parameter is a reference type, so a
	 * property missing from the JSON leaves its field null.
	 */
	@JsonCreator
	public FacebookLoginRequest(@JsonProperty("accessToken") String accessToken,
			@JsonProperty("facebookId") String facebookId,
			@JsonProperty("country") String country,
			@JsonProperty("language") String language,
			@JsonProperty("location") SimpleLocation location,
			@JsonProperty("deviceId") String deviceId,
			@JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode,
			@JsonProperty("inviteId") String inviteId,
			@Deprecated
			@JsonProperty("userSettings") UserSettings userSettings,
			@JsonProperty("clientProperties") ClientProperties clientProperties,
			@JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings) {
		this.accessToken = accessToken;
		this.facebookId = facebookId;
		this.country = country;
		this.language = language;
		this.location = location;
		this.deviceId = deviceId;
		this.timeZoneId = timeZoneId;
		this.versionCode = versionCode;
		this.inviteId = inviteId;
		this.userSettings = userSettings;
		this.clientProperties = clientProperties;
		this.clientSideUserSettings = clientSideUserSettings;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public SimpleLocation getLocation() {
		return location;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public Integer getVersionCode() {
		return versionCode;
	}
	
	public String getInviteId() {
		return inviteId;
	}

	@Deprecated
	public UserSettings getUserSettings() {
		return userSettings;
	}

	public ClientProperties getClientProperties() {
		return clientProperties;
	}

	public ClientSideUserSettings getClientSideUserSettings() {
		return clientSideUserSettings;
	}

	@Override
	public String toString() {
		// Lists every field, including the deprecated userSettings. facebookId appears after
		// location here, not in declaration order.
		return "FacebookLoginRequest{" +
				"accessToken='" + accessToken + '\'' +
				", country='" + country + '\'' +
				", language='" + language + '\'' +
				", location=" + location +
				", facebookId='" + facebookId + '\'' +
				", deviceId='" + deviceId + '\'' +
				", timeZoneId='" + timeZoneId + '\'' +
				", versionCode=" + versionCode +
				", inviteId='" + inviteId + '\'' +
				", userSettings=" + userSettings +
				", clientProperties=" + clientProperties +
				", clientSideUserSettings=" + clientSideUserSettings +
				'}';
	}
}
