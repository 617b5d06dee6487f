/*
 * Immutable, Serializable holder for the fields that every login request sends. Both constructors
 * end in the twelve-argument one. The short form passes null for location, language, country and
 * userSettings, so requests built in code carry only localeInfo and the other current fields.
 * Getters return the stored references as given, and toString prints every field, nulls included.
 */
package com.dramezo.api.dto;

import java.io.Serializable;

/**
 * Fields shared by the login requests. The short constructor is for code; the long one also takes
 * the deprecated location, language, country and userSettings, which the subclasses' Jackson
 * creators pass up.
 */
public abstract class AbstractLoginRequest implements Serializable {
	/**
	 * Covers only this class's own fields in a serialized stream. Each subclass declares its own
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private final Position position;
	@Deprecated
	private final SimpleLocation location;
	private final LocaleInfo localeInfo;
	@Deprecated
	private final String language;
	@Deprecated
	private final String country;
	private final String deviceId;
	private final String timeZoneId;
	private final Integer versionCode;
	@Deprecated
	private final UserSettings userSettings;
	private final ClientProperties clientProperties;
	private final ClientSideUserSettings clientSideUserSettings;
	/**
	 * True when the login is made without the user, e.g. to renew the session.
	 */
	private final boolean background;

	protected AbstractLoginRequest(Position position,
			LocaleInfo localeInfo,
			String deviceId,
			String timeZoneId,
			Integer versionCode,
			ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings,
			boolean background) {
		// Order matters here: the nulls fill slots 2, 4, 5 and 9. language, country, deviceId and
		// timeZoneId are adjacent Strings, so a shifted argument would still compile but put a
		// value in the wrong field.
		this(position, null, localeInfo, null, null, deviceId, timeZoneId, versionCode, null,
				clientProperties, clientSideUserSettings, background);
	}

	/**
	 * Takes every field, deprecated ones included, and validates nothing, so any reference may be
	 * null.
	 */
	protected AbstractLoginRequest(Position position,
			SimpleLocation location,
			LocaleInfo localeInfo,
			String language,
			String country,
			String deviceId,
			String timeZoneId,
			Integer versionCode,
			UserSettings userSettings,
			ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings,
			boolean background) {
		this.position = position;
		this.location = location;
		this.localeInfo = localeInfo;
		this.language = language;
		this.country = country;
		this.deviceId = deviceId;
		this.timeZoneId = timeZoneId;
		this.versionCode = versionCode;
		this.userSettings = userSettings;
		this.clientProperties = clientProperties;
		this.clientSideUserSettings = clientSideUserSettings;
		// background is a primitive, so it is always true or false and can never be missing.
		this.background = background;
	}

	public Position getPosition() {
		return position;
	}

	@Deprecated
	public SimpleLocation getLocation() {
		return location;
	}

	public LocaleInfo getLocaleInfo() {
		return localeInfo;
	}

	@Deprecated
	public String getLanguage() {
		return language;
	}

	@Deprecated
	public String getCountry() {
		return country;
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

	public boolean isBackground() {
		return background;
	}

	@Override
	public String toString() {
		// Labels itself AbstractLoginRequest even when called on a subclass. Subclass toString
		// output appends this text after its own fields.
		return "AbstractLoginRequest{" +
				"position=" + position +
				", location=" + location +
				", localeInfo=" + localeInfo +
				", language='" + language + '\'' +
				", country='" + country + '\'' +
				", deviceId='" + deviceId + '\'' +
				", timeZoneId='" + timeZoneId + '\'' +
				", versionCode=" + versionCode +
				", userSettings=" + userSettings +
				", clientProperties=" + clientProperties +
				", clientSideUserSettings=" + clientSideUserSettings +
				", background=" + background +
				'}';
	}
}
