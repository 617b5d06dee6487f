/*
 * Immutable request body carrying a device token and an environment name, built by Jackson from
 * the two same-named JSON properties. The two constants name the environment values this class
 * defines, but the constructor accepts any string and stores it unchanged.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ApnsRegisterRequest {
	
	public static final String ENVIRONMENT_PRODUCTION = "PRODUCTION";
	public static final String ENVIRONMENT_TEST = "TEST";
	
	private final String deviceToken;
	private final String environment;
	
	@JsonCreator
	public ApnsRegisterRequest(@JsonProperty(value = "deviceToken") String deviceToken,
							   @JsonProperty(value = "environment") String environment) {
		this.deviceToken = deviceToken;
		this.environment = environment;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getEnvironment() {
		return environment;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A null field is printed as the text null inside the quotes, so 'null' in a log can mean
		// either a null or that literal string.
		builder.append("ApnsRegisterRequest{deviceToken='").append(deviceToken).append('\'').append(", ");
		builder.append("environment='").append(environment).append("'}");
		return builder.toString();
	}
}
