/*
 * Holds three Version values and an update URL that Jackson fills from the keys named in the
 * constructor annotations; the getters return them unchanged.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class VersionResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Version recVersion;
	
	private final Version minVersion;
	
	private final Version latestVersion;
	
	private final String updateUrl;

	/**
	 * The parameters run min, rec, latest, while the fields are declared rec, min, latest. Direct
	 * callers must follow the parameter order, because all three share one type and a swapped call
	 * still compiles.
	 */
	@JsonCreator
	public VersionResponse(@JsonProperty("minVersion") Version minVersion, @JsonProperty("recVersion") Version recVersion, @JsonProperty("latestVersion") Version latestVersion,
			@JsonProperty("updateUrl") String updateUrl) {
		this.minVersion = minVersion;
		this.recVersion = recVersion;
		this.latestVersion = latestVersion;
		this.updateUrl = updateUrl;
	}
	
	public Version getRecVersion() {
		return recVersion;
	}

	public Version getMinVersion() {
		return minVersion;
	}

	public Version getLatestVersion() {
		return latestVersion;
	}
	
	public String getUpdateUrl() {
		return updateUrl;
	}

	@Override
	public String toString() {
		return "VersionResponse [recVersion=" + recVersion + ", minVersion=" + minVersion + ", latestVersion=" + latestVersion + 
				", updateUrl=" + updateUrl + "]";
	}
}
