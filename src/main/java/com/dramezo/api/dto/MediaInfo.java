/*
 * Immutable media descriptor: a kind, an optional content type, a URL, the display width and
 * height, and optionally the original width and height. Jackson builds it through the annotated
 * constructor and matches each JSON property by its @JsonProperty name. It serializes through the
 * getters, and leaves out the content type and the original dimensions when they are null. Nothing
 * is validated, so any string or number is stored as given.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MediaInfo implements Serializable {

	//
	// Constants
	//

	public static final String TYPE_IMAGE_FULLSIZE = "IMAGE_FULLSIZE";
	/**
	 * Known values for the type field. The constructor accepts any string, so these constants are
	 * not enforced here.
	 */
	public static final String TYPE_IMAGE_THUMBNAIL = "IMAGE_THUMBNAIL";
	public static final String TYPE_IMAGE_EMBEDDED = "IMAGE_EMBEDDED";


	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final String type;
	/**
	 * Left out of JSON only when null. An empty string is still written.
	 */
	@JsonInclude(Include.NON_NULL)
	private final String mediaContentType;
	private final String url;
	/**
	 * Primitive ints, so a JSON document without width or height yields 0 under Jackson's default
	 * handling of missing creator properties. Both values are always written out.
	 */
	private final int width;
	private final int height;

	/**
	 * Boxed so they can be absent. With NON_NULL, a MediaInfo built with null originals serializes
	 * without originalWidth and originalHeight at all, while width and height still appear.
	 */
	@JsonInclude(Include.NON_NULL)
	private final Integer originalWidth;
	@JsonInclude(Include.NON_NULL)
	private final Integer originalHeight;


	@JsonCreator
	public MediaInfo(@JsonProperty("type") String type, @JsonProperty("mediaContentType") String mediaContentType,
			@JsonProperty("url") String url,
			@JsonProperty("width") int width, @JsonProperty("height") int height,
			@JsonProperty("originalWidth") Integer originalWidth, @JsonProperty("originalHeight") Integer originalHeight) {
		this.type = type;
		this.mediaContentType = mediaContentType;
		this.url = url;
		this.width = width;
		this.height = height;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
	}


	public String getType() {
		return type;
	}

	public String getMediaContentType() {
		return mediaContentType;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Integer getOriginalWidth() {
		return originalWidth;
	}

	public Integer getOriginalHeight() {
		return originalHeight;
	}

	@Override
	public String toString() {
		return "MediaInfo{" +
				"type='" + type + '\'' +
				", mediaContentType='" + mediaContentType + '\'' +
				", url='" + url + '\'' +
				", width=" + width +
				", height=" + height +
				", originalWidth=" + originalWidth +
				", originalHeight=" + originalHeight +
				'}';
	}
}
