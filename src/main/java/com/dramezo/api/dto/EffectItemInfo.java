package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * This class provides common information for effects and items.
 * 
 */
public class EffectItemInfo implements Serializable {
	/**
	 * Only the getter below narrows the flag; the field keeps whatever was passed in, including
	 * false.
	 */
	private static final long serialVersionUID = 1L;

	private final String url;
	private final String encryptionKey;
	private final String jsonData;

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private final Boolean ulSeeRequired;

	@JsonCreator
	public EffectItemInfo(
			@JsonProperty("url") String url,
			@JsonProperty("encryptionKey") String encryptionKey,
			@JsonProperty("jsonData") String jsonData,
			@JsonProperty("ulSeeRequired") Boolean ulSeeRequired) {
		super();
		this.url = url;
		this.encryptionKey = encryptionKey;
		this.jsonData = jsonData;
		this.ulSeeRequired = ulSeeRequired;
	}

	public String getUrl() {
		return url;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public String getJsonData() {
		return jsonData;
	}

	/**
	 * Returns the flag only when it is true; otherwise null, so it is left out of the JSON.
	 */
	public Boolean isUlSeeRequired() {
		// Both false and null come back as null, so a caller cannot tell an explicit false from a
		// missing flag.
		if (Boolean.TRUE.equals(ulSeeRequired)) {
			return ulSeeRequired;
		}
		return null;
	}
}
