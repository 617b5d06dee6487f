/*
 * Sign-up request that adds an access token, a lineId and an email to the shared sign-up fields of
 * AbstractSignUpRequest. One Jackson-bound constructor serves every caller. It forwards gender,
 * birth year and invite id to the superclass and reads none of the legacy keys that
 * KakaoSignUpRequest accepts.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LineSignUpRequest extends AbstractSignUpRequest {
	
	private final static long serialVersionUID = 1L;
	
	private final String accessToken;
	
	private final String lineId;
	
	private final String email;
	
	/**
	 * birthYear is a boxed Integer that reaches the superclass unchanged, so a JSON body without
	 * it passes null onward.
	 */
	@JsonCreator
	public LineSignUpRequest(
			@JsonProperty("position") Position position,
			@JsonProperty("localeInfo") LocaleInfo localeInfo,
			@JsonProperty("deviceId") String deviceId,
			@JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode,
			@JsonProperty("clientProperties") ClientProperties clientProperties,
			@JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
			@JsonProperty("gender") String gender,
			@JsonProperty("birthYear") Integer birthYear,
			@JsonProperty("inviteId") String inviteId,
			@JsonProperty("accessToken") String accessToken,
			@JsonProperty("lineId") String lineId,
			@JsonProperty("email") String email) {
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings,
			gender, birthYear, inviteId);
		this.accessToken = accessToken;
		this.lineId = lineId;
		this.email = email;
	}

	public String getAccessToken() {
	    return accessToken;
	}
	
	public String getLineId() {
	    return lineId;
	}
	
	public String getEmail() {
	    return email;
	}

	@Override
	public String toString() {
		// Appends the superclass's toString directly after the closing brace, with no separating
		// space.
		return "LineSignUpRequest{" +
				"accessToken='" + accessToken + '\'' +
				", lineId='" + lineId + '\'' +
				", email='" + email + '\'' +
				'}' + super.toString();
	}
}
