/*
 * Carries a Facebook sign-up: access token, Facebook id and email, plus an optional accountKitCode
 * and azarId, layered on the device, locale and birth year fields passed to AbstractSignUpRequest.
 * Code uses the public constructor. Jackson uses the protected deprecated @JsonCreator, which also
 * takes the legacy country, language and location properties. Both constructors pass null for
 * gender to the superclass, and the JSON path also passes null for userSettings. accountKitCode
 * and azarId are omitted from serialized JSON when null.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Sign up request via facebook parameters.
 * 
 */
public class FacebookSignUpRequest extends AbstractSignUpRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String accessToken;
	private final String facebookId;
	final private String email;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	final private String accountKitCode;
	/**
	 * Like accountKitCode, this key is dropped from JSON output when its value is null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final String azarId;

	/**
	 * birthYear is a boxed Integer here, so an absent property is handed to the superclass as
	 * null, not 0. Gender has no JSON property in this class and is always passed as null.
	 */
	@JsonCreator
	@Deprecated
	protected FacebookSignUpRequest(@JsonProperty("accessToken") String accessToken,
								 @JsonProperty("facebookId") String facebookId,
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
								 @JsonProperty("inviteId") String inviteId,
								 @JsonProperty("clientProperties") ClientProperties clientProperties,
								 @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
								 @JsonProperty("birthYear") Integer birthYear,
								 @JsonProperty("email") String email,
								 @JsonProperty("accountKitCode") String accountKitCode,
								 @JsonProperty("azarId") String azarId) {
		super(position, location, localeInfo, language, country, deviceId, timeZoneId, versionCode, null,
				clientProperties, clientSideUserSettings, null, birthYear, inviteId);
		this.accessToken = accessToken;
		this.facebookId = facebookId;
		this.email = email;
		this.accountKitCode = accountKitCode;
		this.azarId = azarId;
	}

	public FacebookSignUpRequest(String accessToken,
								 String facebookId,
								 LocaleInfo localeInfo,
								 Position position,
								 String deviceId,
								 String timeZoneId,
								 Integer versionCode,
								 String inviteId,
								 ClientProperties clientProperties,
								 ClientSideUserSettings clientSideUserSettings,
								 Integer birthYear,
								 String email,
								 String accountKitCode,
								 String azarId) {
		// Takes the same superclass arguments as the JSON path, minus the legacy fields. The null
		// fills the gender slot, between clientSideUserSettings and birthYear.
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, null, birthYear, inviteId);
		this.accessToken = accessToken;
		this.facebookId = facebookId;
		this.email = email;
		this.accountKitCode = accountKitCode;
		this.azarId = azarId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * @return the accountKitCode
	 */
	public String getAccountKitCode() {
		return accountKitCode;
	}

	/**
	 * @return the azarId
	 */
	public String getAzarId() {
		return azarId;
	}

	@Override
	public String toString() {
		// Prints each local field, including the two optional ones even when null, then appends
		// the superclass output after "} ".
		return "FacebookSignUpRequest{" +
				"accessToken='" + accessToken + '\'' +
				", facebookId='" + facebookId + '\'' +
				", email='" + email + '\'' +
				", accountKitCode='" + accountKitCode + '\'' +
				", azarId='" + azarId + '\'' +
				"} " + super.toString();
	}
}
