/*
 * Describes a location entry by code, name, image URL and a selected flag, bound from JSON and
 * returned unchanged by the getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class VirtualLocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String locationCode;
	private final String locationName;
	private final String imageUrl;
	/**
	 * Primitive, so an entry that arrives without a selected key reads as false under Jackson's
	 * defaults.
	 */
	private final boolean selected;
	
	@JsonCreator
	public VirtualLocationInfo(@JsonProperty("locationCode") String locationCode, 
			@JsonProperty("locationName") String locationName, @JsonProperty("imageUrl") String imageUrl, 
			@JsonProperty("selected") boolean selected) {
		this.locationCode = locationCode;
		this.locationName = locationName;
		this.imageUrl = imageUrl;
		this.selected = selected;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isSelected() {
		return selected;
	}
}
