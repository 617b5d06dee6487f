/*
 * Login request that adds an access token and a kakaoId to the common fields held by
 * AbstractLoginRequest. Code builds it through the first constructor. Jackson uses the deprecated
 * one, which also accepts the legacy location, language and userSettings keys and forwards them to
 * a wider superclass constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class KakaoLoginRequest extends AbstractLoginRequest {
	
	private static final long serialVersionUID = 1L;
	
	private final String accessToken;
	
	private final String kakaoId;
	
	public KakaoLoginRequest(String accessToken, String kakaoId, Position position, LocaleInfo localeInfo,
			String deviceId, String timeZoneId, Integer versionCode, ClientProperties clientProperties,
			ClientSideUserSettings clientSideUserSettings, boolean background) {
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings,
			background);
		this.accessToken = accessToken;
		this.kakaoId = kakaoId;
	}
	
	@Deprecated
	@JsonCreator
	public KakaoLoginRequest(
			@JsonProperty("accessToken") String accessToken,
			@JsonProperty("kakaoId") String kakaoId,
			@JsonProperty("position") Position position,
			@JsonProperty("location") @Deprecated SimpleLocation location,
			@JsonProperty("localeInfo") LocaleInfo localeInfo,
			@JsonProperty("language") @Deprecated String language,
			@JsonProperty("deviceId") String deviceId, 
			@JsonProperty("timeZoneId") String timeZoneId, 
			@JsonProperty("versionCode") Integer versionCode,
			@JsonProperty("userSettings") @Deprecated UserSettings userSettings,
			@JsonProperty("clientProperties") ClientProperties clientProperties,
			@JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
			@JsonProperty("background") boolean background) {
		super(position, location, localeInfo, language, null, deviceId, timeZoneId, versionCode, userSettings,
				clientProperties, clientSideUserSettings, background);
		this.accessToken = accessToken;
		this.kakaoId = kakaoId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getKakaoId() {
		return kakaoId;
	}

	@Override
	public String toString() {
		// Prints this type's two fields, then appends the superclass's own toString output.
		return "KakaoLoginRequest{" +
				"accessToken='" + accessToken + '\'' +
				", kakaoId='" + kakaoId + '\'' +
				"} " + super.toString();
	}
}
