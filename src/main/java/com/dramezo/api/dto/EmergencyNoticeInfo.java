/*
 * Wraps the list of emergency notice entries that Jackson reads from the "entries" JSON property.
 * The list is stored and returned exactly as given, so a null or empty list passes straight
 * through and callers must handle both.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * List of information to be displayed on the client when emergency occurs
 *
 */
public class EmergencyNoticeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	final private List<EmergencyNoticeInfoEntry> entries;

	@JsonCreator
	public EmergencyNoticeInfo(@JsonProperty("entries") List<EmergencyNoticeInfoEntry> entries) {
		super();
		this.entries = entries;
	}

	public List<EmergencyNoticeInfoEntry> getEntries() {
		return entries;
	}

	@Override
	public String toString() {
		return "EmergencyNoticeInfo{" +
				"entries=" + entries +
				'}';
	}
}
