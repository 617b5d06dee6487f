package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Contains information about downloadable contents.
 *
 */
public class DownloadableContentInfo implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * List of {@link DownloadableContentInfoEntry}.
	 */
	private final List<DownloadableContentInfoEntry> entries;

	/**
	 * @param entries
	 */
	@JsonCreator
	public DownloadableContentInfo(@JsonProperty("entries") List<DownloadableContentInfoEntry> entries) {
		super();
		this.entries = entries;
	}

	/**
	 * @return the entries
	 */
	public List<DownloadableContentInfoEntry> getEntries() {
		return entries;
	}

	/**
	 * Prints only the entries list. It gives the text null when entries is null, because
	 * String.valueOf accepts null.
	 */
	@Override
	public String toString() {
		return String.valueOf(entries);
	}	
}
