/*
 * Adds gender, birthYear and inviteId to the login fields. Each of the two constructors forwards
 * to the matching AbstractLoginRequest constructor and then sets the new fields. None of the
 * values is checked, so birthYear and the strings may be null.
 */
package com.dramezo.api.dto;

/**
 * Fields shared by the sign-up requests: the login fields plus gender, birthYear and inviteId. A
 * sign-up is always made by the user, so background is false.
 */
public abstract class AbstractSignUpRequest extends AbstractLoginRequest {
	private static final long serialVersionUID = 1L;

	private final String gender;
	private final Integer birthYear;
	private final String inviteId;

	protected AbstractSignUpRequest(Position position,
			LocaleInfo localeInfo,
			String deviceId,
			String timeZoneId,
			Integer versionCode,
			ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings,
			String gender,
			Integer birthYear,
			String inviteId) {
		// This literal false is the only source of background for sign-ups. Neither constructor
		// lets a caller choose it.
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, false);
		this.gender = gender;
		this.birthYear = birthYear;
		this.inviteId = inviteId;
	}

	protected AbstractSignUpRequest(Position position,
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
			String gender,
			Integer birthYear,
			String inviteId) {
		// Same forwarding as above, but it keeps the deprecated fields for callers that still send
		// them.
		super(position, location, localeInfo, language, country, deviceId, timeZoneId, versionCode, userSettings,
				clientProperties, clientSideUserSettings, false);
		this.gender = gender;
		this.birthYear = birthYear;
		this.inviteId = inviteId;
	}

	public String getGender() {
		return gender;
	}

	public Integer getBirthYear() {
		return birthYear;
	}

	public String getInviteId() {
		return inviteId;
	}

	@Override
	public String toString() {
		// Prints its own three fields first, then the login fields through super.toString().
		return "AbstractSignUpRequest{" +
				"gender='" + gender + '\'' +
				", birthYear=" + birthYear +
				", inviteId='" + inviteId + '\'' +
				"} " + super.toString();
	}
}
