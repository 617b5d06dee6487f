/*
 * Carries a Facebook access token, a Facebook id and an optional accountKitCode for login,
 * alongside the common fields passed to AbstractLoginRequest. Code uses the public constructor.
 * Jackson uses the protected @JsonCreator, which also accepts the legacy language and location
 * properties and forwards them with null for country and for userSettings. accountKitCode is left
 * out of serialized JSON when it is null.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Facebook login request parameters.
 * 
 */
public class FacebookLoginRequest2 extends AbstractLoginRequest {
	private static final long serialVersionUID = 1L;

	private final String accessToken;
	private final String facebookId;
	/**
	 * NON_NULL drops the key when the value is null. For example, a login built with
	 * accountKitCode null serializes no accountKitCode property.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private final String accountKitCode;

	public FacebookLoginRequest2(String accessToken,
			String facebookId,
			LocaleInfo localeInfo,
			Position position,
			String deviceId,
			String timeZoneId,
			Integer versionCode,
			ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings,
			boolean background,
			String accountKitCode) {
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, background);

		this.accessToken = accessToken;
		this.facebookId = facebookId;
		this.accountKitCode = accountKitCode;
	}

	/**
	 * background is a primitive boolean, so with Jackson's default settings a request without that
	 * property reads as false. The two null arguments fill the country and userSettings slots of
	 * the superclass constructor, so neither can come from this JSON.
	 */
	@JsonCreator
	protected FacebookLoginRequest2(@JsonProperty("accessToken") String accessToken,
								 @JsonProperty("facebookId") String facebookId,
								 @JsonProperty("localeInfo") LocaleInfo localeInfo,
								 @Deprecated
								 @JsonProperty("language") String language,
								 @JsonProperty("position") Position position,
								 @Deprecated
								 @JsonProperty("location") SimpleLocation location,
								 @JsonProperty("deviceId") String deviceId,
								 @JsonProperty("timeZoneId") String timeZoneId,
								 @JsonProperty("versionCode") Integer versionCode,
								 @JsonProperty("clientProperties") ClientProperties clientProperties,
								 @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
								 @JsonProperty("background") boolean background,
								 @JsonProperty("accountKitCode") String accountKitCode) {
		super(position, location, localeInfo, language, null/* country */, deviceId, timeZoneId, versionCode, null,
				clientProperties, clientSideUserSettings, background);

		this.accessToken = accessToken;
		this.facebookId = facebookId;
		this.accountKitCode = accountKitCode;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getFacebookId() {
		return facebookId;
	}

	/**
	 * @return the accountKitCode
	 */
	public String getAccountKitCode() {
		return accountKitCode;
	}

	@Override
	public String toString() {
		return "FacebookLoginRequest2{" +
				"accessToken='" + accessToken + '\'' +
				", facebookId='" + facebookId + '\'' +
				", accountKitCode='" + accountKitCode + '\'' +
				"} " + super.toString();
	}
}
