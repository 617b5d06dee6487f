/*
 * Wraps a single screenshot flag read from JSON and can turn it into a ClientSideUserSettings that
 * carries the same flag.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@Deprecated
public class UserSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean screenshotEnabled;

	@JsonCreator
	public UserSettings(@JsonProperty("screenshotEnabled") boolean screenshotEnabled) {
		this.screenshotEnabled = screenshotEnabled;
	}
	
	/**
	 * Builds a new ClientSideUserSettings from the stored flag on every call, with nothing cached.
	 */
	public ClientSideUserSettings toClientSideUserSettings() {
		return new ClientSideUserSettings(screenshotEnabled);
	}

	public boolean isScreenshotEnabled() {
		return screenshotEnabled;
	}

	@Override
	public String toString() {
		return "UserSettings [screenshotEnabled=" + screenshotEnabled + "]";
	}
}
