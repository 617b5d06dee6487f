/*
 * Extends the shared login request with a Weibo access token and id. The common position, locale,
 * device and client fields go to AbstractLoginRequest, and only the two extra strings are kept
 * here.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class WeiboLoginRequest extends AbstractLoginRequest {

	private static final long serialVersionUID = 1L;
	
	private final String accessToken;

	private final String weiboId;

	@JsonCreator
	public WeiboLoginRequest(@JsonProperty("position") Position position, @JsonProperty("localeInfo") LocaleInfo localeInfo, @JsonProperty("deviceId") String deviceId, @JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode, @JsonProperty("clientProperties") ClientProperties clientProperties, @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings, 
			@JsonProperty("accessToken") String accessToken, @JsonProperty("weiboId") String weiboId, @JsonProperty("background") boolean background) {
		// The common fields are handed to the superclass in this order, with background last after
		// the client settings.
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, background);
		this.accessToken = accessToken;
		this.weiboId = weiboId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getWeiboId() {
		return weiboId;
	}

	@Override
	public String toString() {
		// Prints its own fields first and then the superclass text after a space, with the access
		// token printed in full.
		return "WeiboLoginRequest{" +
				"accessToken='" + accessToken + '\'' +
				", weiboId='" + weiboId + '\'' +
				"} " + super.toString();
	}
}
