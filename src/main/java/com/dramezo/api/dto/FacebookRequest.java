/*
 * Deprecated request that pairs a match id with a FileInfo and a faceDetected flag. Jackson builds
 * it from the three matching JSON properties.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Facebook request parameters.
 */
@Deprecated
public class FacebookRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String matchId;
    private final FileInfo fileInfo;
    /**
     * Boxed, so null, true and false are three distinct values, and callers that unbox it must
     * check for null first.
     */
    private final Boolean faceDetected;

    @JsonCreator
    public FacebookRequest(@JsonProperty("matchId") String matchId,
    		@JsonProperty("fileInfo") FileInfo fileInfo,
    		@JsonProperty("faceDetected") Boolean faceDetected) {
        super();
        this.matchId = matchId;
        this.fileInfo = fileInfo;
        this.faceDetected = faceDetected;
    }

	public String getMatchId() {
		return matchId;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}
	
	public Boolean getFaceDetected() {
		return faceDetected;
	}

	@Override
	public String toString() {
		return "FacebookRequest [matchId=" + matchId + ", fileInfo=" + fileInfo + ", faceDetected=" + faceDetected
				+ "]";
	}
}
