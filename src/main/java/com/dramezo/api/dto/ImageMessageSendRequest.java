/*
 * Immutable Jackson-bound request carrying what is needed to send an image message: the thread and
 * message identifiers, the file descriptor and the pixel dimensions. All five values are fixed by
 * the constructor and read back through getters, and toString renders them for logging.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ImageMessageSendRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String messageThreadId;

	private final String messageUid;

	private final FileInfo fileInfo;
	
	private final int width;
	
	private final int height;

	/**
	 * Jackson builds instances only through this constructor. Because width and height are
	 * primitive ints, a missing width or height arrives as 0 under default settings.
	 */
	@JsonCreator
	public ImageMessageSendRequest(
			@JsonProperty("messageThreadId") String messageThreadId,
			@JsonProperty("messageUid") String messageUid,
			@JsonProperty("fileInfo") FileInfo fileInfo,
			@JsonProperty("width") int width,
			@JsonProperty("height") int height) {
		this.messageThreadId = messageThreadId;
		this.messageUid = messageUid;
		this.fileInfo = fileInfo;
		this.width = width;
		this.height = height;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public String getMessageUid() {
		return messageUid;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "ImageMessageSendRequest{" +
				"messageThreadId='" + messageThreadId + '\'' +
				", messageUid='" + messageUid + '\'' +
				", fileInfo=" + fileInfo +
				", width=" + width +
				", height=" + height +
				'}';
	}

}
