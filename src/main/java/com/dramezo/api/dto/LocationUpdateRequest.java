/*
 * Request body carrying a Position and a Location, plus two deprecated network fields. Jackson
 * uses the four-argument constructor, so incoming JSON can still fill networkType and
 * networkCountryCode. The two-argument constructor sets both of those to null. toString prints
 * only position and location, so the deprecated fields never appear in logs.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LocationUpdateRequest {
	
	/**
	 * These constants name values for the deprecated networkType field, but the constructors store
	 * any string.
	 */
	public static final String NETWORK_TYPE_CELLULAR = "CELLULAR";
	public static final String NETWORK_TYPE_WIFI = "WIFI";
	public static final String NETWORK_TYPE_ETC = "ETC";
	
	private final Position position;
	private final Location location;
	@Deprecated
	private final String networkType;
	@Deprecated
	private final String networkCountryCode;
	
	/**
	 * For building requests in code; leaves both deprecated fields null.
	 */
	public LocationUpdateRequest(Position position, Location location) {
		this.position = position;
		this.location = location;
		this.networkType = null;
		this.networkCountryCode = null;
	}
	
	@Deprecated
	@JsonCreator
	public LocationUpdateRequest(@JsonProperty(value = "position") Position position,
			@JsonProperty(value = "location") Location location, @JsonProperty(value = "networkType") String networkType,
			@JsonProperty(value = "networkCountryCode") String networkCountryCode) {
		this.position = position;
		this.location = location;
		this.networkType = networkType;
		this.networkCountryCode = networkCountryCode;
	}

	public Position getPosition() {
		return position;
	}
	
	public Location getLocation() {
		return location;
	}

	@Deprecated
	public String getNetworkType() {
		return networkType;
	}
	
	@Deprecated
	public String getNetworkCountryCode() {
		return networkCountryCode;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocationUpdateRequest{").append("position=").append(position).append(", ");
		builder.append("location=").append(location).append("}");
		return builder.toString();
	}
	
}
