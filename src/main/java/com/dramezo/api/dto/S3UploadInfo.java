/*
 * Immutable, serializable value holding a bucket name, an object prefix and an AwsTemporaryToken.
 * Jackson builds it through the annotated constructor from the JSON keys bucketName, objectPrefix
 * and awsTemporaryToken, and the getters return the stored references.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class S3UploadInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private final String bucketName;
    private final String objectPrefix;
    private final AwsTemporaryToken awsTemporaryToken;
    
    @JsonCreator
    public S3UploadInfo(@JsonProperty("bucketName") String bucketName, @JsonProperty("objectPrefix") String objectPrefix,
            @JsonProperty("awsTemporaryToken") AwsTemporaryToken awsTemporaryToken) {
        super();
        this.bucketName = bucketName;
        this.objectPrefix = objectPrefix;
        this.awsTemporaryToken = awsTemporaryToken;
    }

    
    public String getBucketName() {
        return bucketName;
    }
    
    
    public String getObjectPrefix() {
        return objectPrefix;
    }
    
    
    public AwsTemporaryToken getAwsTemporaryToken() {
        return awsTemporaryToken;
    }


    @Override
    public String toString() {
        // The token is printed through its own toString.
        return "S3UploadInfo{" +
               "bucketName='" + bucketName + '\'' +
               ", objectPrefix='" + objectPrefix + '\'' +
               ", awsTemporaryToken=" + awsTemporaryToken +
               '}';
    }
}
