/*
 * Login request that adds an access token and a lineId to the common fields of
 * AbstractLoginRequest. Its single constructor serves both code and Jackson and takes no legacy
 * keys, so it always uses the narrower superclass constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LineLoginRequest extends AbstractLoginRequest {
	
	private final static long serialVersionUID = 1L;
	
	private final String accessToken;
	
	private final String lineId;
	
	/**
	 * The two local values come last in the parameter list, after the shared ones. Because
	 * background is a primitive boolean, a missing background key deserializes as false.
	 */
	@JsonCreator
	public LineLoginRequest(
			@JsonProperty("position") Position position,
			@JsonProperty("localeInfo") LocaleInfo localeInfo, 
			@JsonProperty("deviceId") String deviceId, 
			@JsonProperty("timeZoneId") String timeZoneId,
			@JsonProperty("versionCode") Integer versionCode, 
			@JsonProperty("clientProperties") ClientProperties clientProperties,
			@JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
			@JsonProperty("accessToken") String accessToken, 
			@JsonProperty("lineId") String lineId,
			@JsonProperty("background") boolean background) {
		super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings,
			background);
		this.accessToken = accessToken;
		this.lineId = lineId;
	}
	
	public String getAccessToken() {
	    return accessToken;
	}
	
	public String getLineId() {
	    return lineId;
	}

	@Override
	public String toString() {
		return "LineLoginRequest{" +
				"accessToken='" + accessToken + '\'' +
				", lineId='" + lineId + '\'' +
				"} " + super.toString();
	}
}
