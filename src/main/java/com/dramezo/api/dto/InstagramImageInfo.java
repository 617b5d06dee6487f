/*
 * Immutable Jackson-bound description of one image with two renditions, a thumbnail and a large
 * one, each given as width, height and URL, plus a creation time. The constructor is the only
 * place fields are set, so an instance never changes after deserialization. Getters expose each
 * value and toString lists all seven.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class InstagramImageInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Stored as a primitive int, so it holds at most 2147483647 and becomes 0 when the JSON omits
     * it.
     */
    private final int createdTime;
    
    private final int thumbnailWidth;
    
    private final int thumbnailHeight;
    
    private final String thumbnailUrl;
    
    private final int largeWidth;
    
    private final int largeHeight;
    
    private final String largeUrl;

    /**
     * Every numeric property is a primitive int, so absent JSON keys become 0 while absent URLs
     * become null. A missing dimension therefore looks the same as a real zero.
     */
    @JsonCreator
    public InstagramImageInfo(
            @JsonProperty("createdTime") int createdTime,
            @JsonProperty("thumbnailWidth") int thumbnailWidth,
            @JsonProperty("thumbnailHeight") int thumbnailHeight,
            @JsonProperty("thumbnailUrl") String thumbnailUrl,
            @JsonProperty("largeWidth") int largeWidth,
            @JsonProperty("largeHeight") int largeHeight,
            @JsonProperty("largeUrl") String largeUrl) {
        this.createdTime = createdTime;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.thumbnailUrl = thumbnailUrl;
        this.largeWidth = largeWidth;
        this.largeHeight = largeHeight;
        this.largeUrl = largeUrl;
    }

    public int getCreatedTime() {
        return createdTime;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getLargeWidth() {
        return largeWidth;
    }

    public int getLargeHeight() {
        return largeHeight;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    @Override
    public String toString() {
        return "InstagramImageInfo{" +
                "createdTime=" + createdTime +
                ", thumbnailWidth=" + thumbnailWidth +
                ", thumbnailHeight=" + thumbnailHeight +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", largeWidth=" + largeWidth +
                ", largeHeight=" + largeHeight +
                ", largeUrl='" + largeUrl + '\'' +
                '}';
    }
    
}
