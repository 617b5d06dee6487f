package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Client side user settings.
 * 
 */
public class ClientSideUserSettings implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Restriction for screenshot.
	 * <ul>
	 * <li>
	 * If <code>true</code>, then screenshot is allowed.
	 * <li>
	 * If <code>false</code>, then screenshot is denied.
	 * </ul>
	 */
	private final boolean screenshotEnabled;

	/**
	 * @param screenshotEnabled
	 */
	@JsonCreator
	public ClientSideUserSettings(@JsonProperty("screenshotEnabled") final boolean screenshotEnabled) {
		super();
		this.screenshotEnabled = screenshotEnabled;
	}

	/**
	 * Creates {@link ClientSideUserSettings} object from given parameters.
	 * <p>
	 * If <code>clientSettings</code> is <code>null</code>, then extract
	 * {@link ClientSideUserSettings} from <code>userSettings</code> object.
	 * <p>
	 * If both are <code>null</code>, then just return <code>null</code> value.
	 * 
	 * @param clientSettings
	 * @param userSettings
	 * @return client side user settings.
	 */
	public static ClientSideUserSettings from(final ClientSideUserSettings clientSettings, final UserSettings userSettings) {
		// A non-null clientSettings always wins, and userSettings is then never read. userSettings
		// is consulted only when clientSettings is null, and null comes back only when both are
		// null.
		return (clientSettings == null) ? ((userSettings == null) ? null : userSettings.toClientSideUserSettings()) : clientSettings;
	}

	/**
	 * @return the screenshotEnabled
	 */
	public boolean isScreenshotEnabled() {
		return screenshotEnabled;
	}

	@Override
	public String toString() {
		return "ClientSideUserSettings{" +
				"screenshotEnabled=" + screenshotEnabled +
				'}';
	}
}
