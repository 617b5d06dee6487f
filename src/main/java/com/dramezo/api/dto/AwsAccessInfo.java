/*
 * Groups one AwsTemporaryToken with three bucket-and-prefix pairs: screenshots, reports and
 * profile images. Jackson fills all seven fields through the annotated constructor, and the
 * getters return them unchanged. The class neither joins a bucket with its prefix nor checks the
 * token's expiry.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A temporary token with the S3 buckets and object name prefixes for screenshots, reports and
 * profile images.
 */
public class AwsAccessInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The token is held by reference, and its expirationDate is never consulted here, so an
     * instance can outlive the credentials it carries.
     */
    private final AwsTemporaryToken awsTemporaryToken;
    private final String s3ScreenshotBucketName;
    /**
     * Each prefix belongs with the bucket field just above it. All six are Strings, so swapped
     * constructor arguments would still compile and silently pair the wrong values.
     */
    private final String s3ScreenshotObjectNamePrefix;
    private final String s3ReportBucketName;
    private final String s3ReportObjectNamePrefix;
    private final String s3ProfileBucketName;
    private final String s3ProfileObjectNamePrefix;

    /**
     * Parameters follow field order: the token first, then the screenshot, report and profile
     * pairs, each bucket before its prefix.
     */
    @JsonCreator
    public AwsAccessInfo(
            @JsonProperty("awsTemporaryToken") AwsTemporaryToken awsTemporaryToken,
            @JsonProperty("s3ScreenshotBucketName") String s3ScreenshotBucketName,
            @JsonProperty("s3ScreenshotObjectNamePrefix") String s3ScreenshotObjectNamePrefix,
            @JsonProperty("s3ReportBucketName") String s3ReportBucketName,
            @JsonProperty("s3ReportObjectNamePrefix") String s3ReportObjectNamePrefix,
            @JsonProperty("s3ProfileBucketName") String s3ProfileBucketName,
            @JsonProperty("s3ProfileObjectNamePrefix") String s3ProfileObjectNamePrefix) {
        this.awsTemporaryToken = awsTemporaryToken;
        this.s3ScreenshotBucketName = s3ScreenshotBucketName;
        this.s3ScreenshotObjectNamePrefix = s3ScreenshotObjectNamePrefix;
        this.s3ReportBucketName = s3ReportBucketName;
        this.s3ReportObjectNamePrefix = s3ReportObjectNamePrefix;
        this.s3ProfileBucketName = s3ProfileBucketName;
        this.s3ProfileObjectNamePrefix = s3ProfileObjectNamePrefix;
    }

    public AwsTemporaryToken getAwsTemporaryToken() {
        return awsTemporaryToken;
    }

    public String getS3ScreenshotBucketName() {
        return s3ScreenshotBucketName;
    }

    public String getS3ScreenshotObjectNamePrefix() {
        return s3ScreenshotObjectNamePrefix;
    }

    public String getS3ReportBucketName() {
        return s3ReportBucketName;
    }

    public String getS3ReportObjectNamePrefix() {
        return s3ReportObjectNamePrefix;
    }

    public String getS3ProfileBucketName() {
        return s3ProfileBucketName;
    }

    public String getS3ProfileObjectNamePrefix() {
        return s3ProfileObjectNamePrefix;
    }
}
