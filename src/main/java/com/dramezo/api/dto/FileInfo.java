/*
 * Names a stored file by bucket and object name, with an optional MD5 hash of its content. Jackson
 * builds it from the three JSON properties and leaves md5Hash out of the output when it is null.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * File information.
 * 
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String bucketName;
    private final String objectName;

    /**
     * The content (MD5 hash) of the file. Optional.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String md5Hash;

    /**
     * No field is checked, so null or empty bucket and object names are kept as given.
     */
    @JsonCreator
    public FileInfo(@JsonProperty("bucketName") String bucketName,
            @JsonProperty("objectName") String objectName,
            @JsonProperty("md5Hash") String md5Hash) {
    	super();
        this.bucketName = bucketName;
        this.objectName = objectName;
        this.md5Hash = md5Hash;
    }

    public String getBucketName() {
		return bucketName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getMd5Hash() {
		return md5Hash;
	}

	@Override
	public String toString() {
		// Prints md5Hash as null when it is absent, even though JSON output omits that key.
		return "FileInfo [bucketName=" + bucketName + ", objectName=" + objectName + ", md5Hash=" + md5Hash + "]";
	}
	
}
