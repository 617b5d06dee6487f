/*
 * Sign-up request that adds an access token, a kakaoId and an email to the shared sign-up fields
 * of AbstractSignUpRequest, such as gender, birth year and invite id. The public constructor
 * serves code that builds requests. Jackson goes through the protected deprecated constructor,
 * which also takes the legacy country, language, location and userSettings keys and hands all of
 * them to the superclass.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class KakaoSignUpRequest extends AbstractSignUpRequest {
	
	private static final long serialVersionUID = 1L;
	
	private final String accessToken;
	
	private final String kakaoId;
	
	private final String email;
	
	public KakaoSignUpRequest(String accessToken, String kakaoId, String gender, int birthYear,
			String email, LocaleInfo localeInfo, Position position, String deviceId, String timeZoneId,
			Integer versionCode, String inviteId, ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings) {
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings,
			gender, birthYear, inviteId);
		this.accessToken = accessToken;
		this.kakaoId = kakaoId;
		this.email = email;
	}

	/**
	 * Protected, so only Jackson, subclasses and this package can call it. Here birthYear is a
	 * boxed Integer passed on unchanged, unlike the primitive int of the public constructor.
	 */
	@Deprecated
	@JsonCreator
	protected KakaoSignUpRequest(
			@JsonProperty("accessToken") String accessToken,
			@JsonProperty("kakaoId") String kakaoId,
			@JsonProperty("gender") String gender,
			@JsonProperty("birthYear") Integer birthYear,
			@JsonProperty("email") String email,
			@JsonProperty("country") @Deprecated String country,
			@JsonProperty("language") @Deprecated String language,
			@JsonProperty("localeInfo") LocaleInfo localeInfo,
			@JsonProperty("position") Position position,
			@JsonProperty("location") @Deprecated SimpleLocation location,
			@JsonProperty("deviceId") String deviceId,
			@JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode,
			@JsonProperty("inviteId") String inviteId,
			@JsonProperty("userSettings") @Deprecated UserSettings userSettings,
			@JsonProperty("clientProperties") ClientProperties clientProperties,
			@JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings) {
		// Unlike the public constructor, this call also forwards the four legacy values, in the
		// superclass's parameter order.
		super(position, location, localeInfo, language, country, deviceId, timeZoneId, versionCode,
				userSettings, clientProperties, clientSideUserSettings, gender, birthYear, inviteId);
		this.accessToken = accessToken;
		this.kakaoId = kakaoId;
		this.email = email;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getKakaoId() {
		return kakaoId;
		
	}public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		// Lists the three local fields, then appends the superclass's toString.
		return "KakaoSignUpRequest{" +
				"accessToken='" + accessToken + '\'' +
				", kakaoId='" + kakaoId + '\'' +
				", email='" + email + '\'' +
				"} " + super.toString();
	}
}
