/*
 * Carries an email and password for a login request, on top of the common login fields passed to
 * AbstractLoginRequest. Code builds it with the public constructor. Jackson builds it from JSON
 * through the deprecated @JsonCreator constructor, which also accepts the legacy location,
 * language and userSettings properties and hands them to the longer superclass constructor.
 * toString masks the password, so log output shows only whether one was given.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Email login request parameters.
 * 
 */
public class EmailLoginRequest extends AbstractLoginRequest {
    private static final long serialVersionUID = 1L;

    private final String email;
    private final String password;

    public EmailLoginRequest(String email,
    		String password,
    		Position position,
    		LocaleInfo localeInfo,
    		String deviceId,
    		String timeZoneId,
    		Integer versionCode,
    		ClientProperties clientProperties,
    		ClientSideUserSettings clientSideUserSettings,
			boolean background) {
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, background);
        
        this.email = email;
        this.password = password;
    }

	/**
	 * Jackson calls this constructor when reading JSON. No country property is read here, so null
	 * fills the country slot of the superclass constructor.
	 */
	@JsonCreator
	@Deprecated
	public EmailLoginRequest(
			@JsonProperty("email") String email,
			@JsonProperty("password") String password,
			@JsonProperty("position") Position position,
			@Deprecated
			@JsonProperty("location") SimpleLocation location,
			@JsonProperty("localeInfo") LocaleInfo localeInfo,
			@Deprecated
			@JsonProperty("language") String language,
			@JsonProperty("deviceId") String deviceId,
			@JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode,
			@Deprecated
			@JsonProperty("userSettings") UserSettings userSettings,
			@JsonProperty("clientProperties") ClientProperties clientProperties,
			@JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
			@JsonProperty("background") boolean background) {
		super(position, location, localeInfo, language, null/* country */, deviceId, timeZoneId, versionCode,
				userSettings, clientProperties, clientSideUserSettings, background);
        
        this.email = email;
        this.password = password;
	}

	public String getEmail() {
		return email;
	}
	
	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		// A null password prints as null and any other value as ***, so the secret stays out of
		// this part of the string. For example, password "abc" yields password='***'.
		return "EmailLoginRequest{" +
				"email='" + email + '\'' +
				", password='" + (password == null ? null : "***") + '\'' +
				"} " + super.toString();
	}
}
