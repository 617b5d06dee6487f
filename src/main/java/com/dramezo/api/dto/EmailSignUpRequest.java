/*
 * Carries the email, password and systemAccount flag of an email sign-up, on top of the gender,
 * birth year, invite id and device fields passed to AbstractSignUpRequest. Code builds it with the
 * public constructor. Jackson uses the protected deprecated constructor, which also accepts the
 * legacy country, language, location and userSettings properties and forwards them to the matching
 * superclass constructor. Both constructors set the same three local fields, so a change to one
 * must be mirrored in the other. toString replaces the password with *** and appends the
 * superclass output.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign up request via email parameters.
 * 
 */
public class EmailSignUpRequest extends AbstractSignUpRequest {
	private static final long serialVersionUID = 1L;

	private final String email;
	private final String password;
	/**
	 * Boxed, so a missing JSON property stays null rather than becoming false.
	 */
	private final Boolean systemAccount;

	public EmailSignUpRequest(String email,
			String password,
			String gender,
			int birthYear,
			LocaleInfo localeInfo,
			Position position,
			String deviceId,
			String timeZoneId,
			Integer versionCode,
			Boolean systemAccount,
			String inviteId,
			ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings) {
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, gender, birthYear, inviteId);

		this.email = email;
		this.password = password;
		this.systemAccount = systemAccount;
	}

	/**
	 * Protected, so outside the package only subclasses can call it, while Jackson can still use
	 * it as the creator. birthYear is a primitive int, so with Jackson's default settings an
	 * absent property is read as 0.
	 */
	@JsonCreator
	@Deprecated
	protected EmailSignUpRequest(@JsonProperty("email") String email,
			@JsonProperty("password") String password,
			@JsonProperty("gender") String gender,
			@JsonProperty("birthYear") int birthYear,
			@Deprecated
			@JsonProperty("country") String country,
			@Deprecated
			@JsonProperty("language") String language,
			@JsonProperty("localeInfo") LocaleInfo localeInfo,
			@JsonProperty("position") Position position,
			@Deprecated
			@JsonProperty("location") SimpleLocation location,
			@JsonProperty("deviceId") String deviceId,
			@JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode,
			@JsonProperty("systemAccount") Boolean systemAccount,
			@JsonProperty("inviteId") String inviteId,
			@Deprecated
			@JsonProperty("userSettings") UserSettings userSettings,
			@JsonProperty("clientProperties") ClientProperties clientProperties,
			@JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings) {
		super(position, location, localeInfo, language, country, deviceId, timeZoneId, versionCode, userSettings,
				clientProperties, clientSideUserSettings, gender, birthYear, inviteId);

		this.email = email;
		this.password = password;
		this.systemAccount = systemAccount;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

    public Boolean getSystemAccount() {
        return systemAccount;
    }

	@Override
	public String toString() {
		return "EmailSignUpRequest{" +
				"email='" + email + '\'' +
				", password='" + (password == null ? null : "***") + '\'' +
				", systemAccount=" + systemAccount +
				"} " + super.toString();
	}
}
