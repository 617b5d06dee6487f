package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Contains detail information about downloadable content entity.
 *
 */
public class DownloadableContentInfoEntry implements Serializable {
	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Content ID.
	 */
	private final String id;
	
	/**
	 * Checksum of the content.
	 */
	private final String md5Hash;
	
	/**
	 * Location of the content.
	 */
	private final String url;

	/**
	 * @param id
	 * @param md5Hash
	 * @param url
	 */
	@JsonCreator
	public DownloadableContentInfoEntry(
			@JsonProperty("id") String id,
			@JsonProperty("md5Hash") String md5Hash,
			@JsonProperty("url") String url) {
		super();
		this.id = id;
		// md5Hash is stored as given, with no check on its length, hex format or match against the
		// content at url.
		this.md5Hash = md5Hash;
		this.url = url;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the md5Hash
	 */
	public String getMd5Hash() {
		return md5Hash;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * The label reads DownloadableContent, not the class name, so searches of log output should
	 * use that text.
	 */
	@Override
	public String toString() {
		return "DownloadableContent{" +
				"id='" + id + '\'' +
				", md5Hash='" + md5Hash + '\'' +
				", url='" + url + '\'' +
				'}';
	}	
}
