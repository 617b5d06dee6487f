/*
 * Immutable attribution record pairing a type string with a data string and an optional adid.
 * Jackson builds it through the three-argument constructor, and the constants name the type values
 * the class knows about. When serialising, adid is left out of the JSON if it is null, so records
 * made through the deprecated two-argument constructor are written with only type and data.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AttributionInfo {
	
	@Deprecated
	public static final String TYPE_ADJUST 					= "adjust_attribution";
	public static final String TYPE_ADJUST_NEW 				= "adjust_attribution_new";
	public static final String TYPE_ADJUST_CALLBACK 		= "adjust_attribution_callback";
	public static final String TYPE_MESSAGE 				= "message";
	public static final String TYPE_NOTIFICATION			= "notification";
	public static final String TYPE_BRANCH 					= "branch";
	public static final String TYPE_ANDROID_INSTALL_REFERRER= "android_install_referrer";
	public static final String TYPE_ATTRIBUTION_DEEPLINK	= "attribution_deeplink";
	public static final String TYPE_FACEBOOK_DEEPLINK		= "facebook_deeplink";

	private final String type;
	private final String data;
	/**
	 * Only this field carries NON_NULL, so type and data are written even when they are null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final String adid;
	
	/**
	 * Delegates to the main constructor with a null adid.
	 */
	@Deprecated
	public AttributionInfo(String type, String data) {
		this(type, data, null);
	}

	@JsonCreator
	public AttributionInfo(
			@JsonProperty(value = "type") String type,
			@JsonProperty(value = "data") String data,
			@JsonProperty(value = "adid") String adid) {
		
		this.type = type;
		this.data = data;
		this.adid = adid;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public String getAdid() {
		return adid;
	}

	@Override
	public String toString() {
		return "AttributionInfo{" +
				"type='" + type + '\'' +
				", data='" + data + '\'' +
				", adid='" + adid + '\'' +
				'}';
	}
}
