/*
 * Immutable Jackson-bound description of one interest: a key, a display name and two image URLs,
 * one for the normal state and one for the pressed state. Values are set once through the
 * constructor and only read afterwards; toString prints all four on one line.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class InterestInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final String key;
	
	private final String displayName;
	
	private final String normalImageUrl;
	
	private final String pressedImageUrl;

	/**
	 * Jackson passes null for any of the four keys absent from the JSON, and no value is checked
	 * here.
	 */
	@JsonCreator
	public InterestInfo(
			@JsonProperty("key") String key, 
			@JsonProperty("displayName") String displayName,
			@JsonProperty("normalImageUrl") String normalImageUrl,
			@JsonProperty("pressedImageUrl") String pressedImageUrl) {
		this.key = key;
		this.displayName = displayName;
		this.normalImageUrl = normalImageUrl;
		this.pressedImageUrl = pressedImageUrl;
	}

	public String getKey() {
		return key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getNormalImageUrl() {
		return normalImageUrl;
	}

	public String getPressedImageUrl() {
		return pressedImageUrl;
	}

	@Override
	public String toString() {
		return "InterestInfo{" + "key='" + key + '\'' + ", displayName='" + displayName + '\'' + ", normalImageUrl='"
				+ normalImageUrl + '\'' + ", pressedImageUrl='" + pressedImageUrl + '\'' + '}';
	}
}
