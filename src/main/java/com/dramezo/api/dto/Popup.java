/*
 * Immutable popup description: an id, a type, a string-to-string data map, optional media and a
 * one-time flag. Jackson builds it through the annotated constructor. Callers check for media with
 * hasMediaInfo and read the optional flag through a boxed getter.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * 팝업
 *
 */
public class Popup implements Serializable {

	//
	//	Constants
	//

	public static final String GOOGLE_PLAY_GEM_SUBSCRIPTION_DESCRIPTION_POPUP_TYPE = "gemSubscription";


	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final String id;
	private final String type;
	/**
	 * The map is kept as passed, with no copy here, so a caller changing it afterwards changes
	 * this popup.
	 */
	private final Map<String, String> data;
	private final MediaInfo mediaInfo;
	/**
	 * Boxed and may be null. isOneTime returns it unchanged, so unboxing needs a null check.
	 */
	private final Boolean oneTime;


	@JsonCreator
	public Popup(@JsonProperty("id") String id, @JsonProperty("type") String type
			, @JsonProperty("data") Map<String, String> data
			, @JsonProperty("mediaInfo") MediaInfo mediaInfo
			, @JsonProperty("oneTime") Boolean oneTime) {
		this.id = id;
		this.type = type;
		this.data = data;
		this.mediaInfo = mediaInfo;
		this.oneTime = oneTime;
	}


	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getData() {
		return data;
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	/**
	 * True exactly when mediaInfo is non-null.
	 */
	public boolean hasMediaInfo() {
		return null != mediaInfo;
	}

	public Boolean isOneTime() {
		return oneTime;
	}

	@Override
	public String toString() {
		return "Popup{" +
				"id='" + id + '\'' +
				", type='" + type + '\'' +
				", data=" + data +
				", mediaInfo=" + mediaInfo +
				", oneTime=" + oneTime +
				'}';
	}
}
