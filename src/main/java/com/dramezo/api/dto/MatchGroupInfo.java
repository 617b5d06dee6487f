/*
 * Immutable description of one match group: its id, whether it is paid, a name in a native
 * language with that language's code, a default name, and a display group. Jackson builds it via
 * the annotated constructor, and MatchSettingsInfo carries an array of these.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MatchGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constant that a displayGroup value can be compared against; this class only stores
	 * displayGroup and does not check it.
	 */
	public static final String LOCAL_DISPLAY_GROUP = "LOCAL";

	private final String groupId;
	
	/**
	 * Primitive, so a payload without "paid" deserializes as false under Jackson's defaults rather
	 * than as null.
	 */
	private final boolean paid;
	
	private final String nativeLanguageCode;
	
	private final String nativeGroupName;
	
	private final String defaultGroupName;
	
	private final String displayGroup;

	@JsonCreator
	public MatchGroupInfo(
			@JsonProperty("groupId") String groupId,
			@JsonProperty("paid") boolean paid,
			@JsonProperty("nativeLanguageCode") String nativeLanguageCode,
	        @JsonProperty("nativeGroupName") String nativeGroupName,
	        @JsonProperty("defaultGroupName") String defaultGroupName,
	        @JsonProperty("displayGroup") String displayGroup) {
		this.groupId = groupId;
		this.paid = paid;
		this.nativeLanguageCode = nativeLanguageCode;
		this.nativeGroupName = nativeGroupName;
		this.defaultGroupName = defaultGroupName;
		this.displayGroup = displayGroup;
	}

	public String getGroupId() {
		return groupId;
	}
	
	public boolean isPaid() {
		return paid;
	}

	public String getNativeLanguageCode() {
		return nativeLanguageCode;
	}

	public String getNativeGroupName() {
		return nativeGroupName;
	}

	public String getDefaultGroupName() {
		return defaultGroupName;
	}

	public String getDisplayGroup() {
		return displayGroup;
	}

	/**
	 * Each string field is wrapped in single quotes, so a null value prints as 'null'.
	 */
	@Override
	public String toString() {
		return "MatchGroupInfo{" +
				"groupId='" + groupId + '\'' +
				", paid=" + paid +
				", nativeLanguageCode='" + nativeLanguageCode + '\'' +
				", nativeGroupName='" + nativeGroupName + '\'' +
				", defaultGroupName='" + defaultGroupName + '\'' +
				", displayGroup='" + displayGroup + '\'' +
				'}';
	}
}
