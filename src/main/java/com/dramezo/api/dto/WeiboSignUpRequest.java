/*
 * Extends the shared sign-up request with a Weibo access token, Weibo id and email. Gender, birth
 * year, invite id and the device and client fields are passed to AbstractSignUpRequest.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class WeiboSignUpRequest extends AbstractSignUpRequest {

	private static final long serialVersionUID = 1L;

	private final String accessToken;

	private final String weiboId;
	
	private final String email;

	@JsonCreator
	public WeiboSignUpRequest(@JsonProperty("position") Position position, @JsonProperty("localeInfo") LocaleInfo localeInfo, @JsonProperty("deviceId") String deviceId, @JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode, @JsonProperty("clientProperties") ClientProperties clientProperties, @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
			@JsonProperty("gender") String gender, @JsonProperty("birthYear") Integer birthYear, @JsonProperty("inviteId") String inviteId, @JsonProperty("accessToken") String accessToken, 
			@JsonProperty("weiboId") String weiboId, @JsonProperty("email") String email) {
		// Only the three Weibo-specific strings are stored here. Every other parameter, including
		// the boxed birthYear, is forwarded to the superclass in the order shown.
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, gender, birthYear, inviteId);
		this.accessToken = accessToken;
		this.weiboId = weiboId;
		this.email = email;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		// Unlike the login variant, the superclass text follows the closing brace with no space
		// between them.
		return "WeiboSignUpRequest{" +
				"accessToken='" + accessToken + '\'' +
				", weiboId='" + weiboId + '\'' +
				", email='" + email + '\'' +
				'}' + super.toString();
	}
}
