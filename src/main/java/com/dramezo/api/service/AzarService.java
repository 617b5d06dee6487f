package com.dramezo.api.service;

import com.dramezo.api.dto.ClientProperties;
import com.dramezo.api.dto.DownloadableContentInfo;
import com.dramezo.api.dto.VersionResponse;

import java.io.IOException;

/**
 * An interface that gathers all the common functions.
 * 
 */
public interface AzarService {

	/**
	 * Gets a list of downloadable contents.
	 */
	DownloadableContentInfo getDownloadableContentInfo(ClientProperties request) throws IOException;

	/**
	 * Returns a URL of Twitter login.
	 */
	String getTwitterLoginUrl(String callback , Integer webness) throws IOException;

	/**
	 * This function returns server information.
	 */
	@Deprecated
	VersionResponse getVerstion() throws IOException;

	/**
	 * This function returns server information.
	 *
	 */
	VersionResponse getVersion() throws IOException;

	/**
	 * This function returns server information.
	 * 
	 * @param platform the platform
	 *
	 */
	VersionResponse getVersionForPlatform(String platform) throws IOException , IllegalArgumentException;

	/**
	 * Gets the Azar counter.
	 */
	long getAzarCounter() throws IOException;

}
