/*
 * Holds the language, title and message of one emergency notice. Jackson builds it from JSON and
 * skips unknown properties, so extra fields in the payload do not make parsing fail. All three
 * fields are final and have plain getters, so an entry cannot change after it is built.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Information to be displayed on the client when emergency occurs
 *
 * Unknown properties from the server are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmergencyNoticeInfoEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Any value, including null, is kept as received, and no format is checked here.
	 */
	final private String lang;
	final private String title;
	final private String message;

	@JsonCreator
	public EmergencyNoticeInfoEntry(@JsonProperty("lang") String lang, @JsonProperty("title") String title, @JsonProperty("message") String message) {
		this.lang = lang;
		this.title = title;
		this.message = message;
	}

	public String getLang() {
		return lang;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "EmergencyNoticeInfoEntry{" +
				"lang='" + lang + '\'' +
				", title='" + title + '\'' +
				", message='" + message + '\'' +
				'}';
	}
}
