/*
 * Immutable Jackson-bound record of a linked account: an id, a username, a home URL and a profile
 * URL. Identity is defined by the id and username only. Two instances with the same pair are equal
 * and hash alike even when their URLs differ, so the type can act as a set member or map key on
 * that pair.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class InstagramIntegrationInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private final String instagramId;
    
    private final String instagramUsername;
    
    private final String instagramHomeUrl;
    
    private final String profileUrl;

    @JsonCreator
    public InstagramIntegrationInfo(
            @JsonProperty("instagramId") String instagramId,
            @JsonProperty("instagramUsername") String instagramUsername,
            @JsonProperty("instagramHomeUrl") String instagramHomeUrl,
            @JsonProperty("profileUrl") String profileUrl) {
        this.instagramId = instagramId;
        this.instagramUsername = instagramUsername;
        this.instagramHomeUrl = instagramHomeUrl;
        this.profileUrl = profileUrl;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getInstagramUsername() {
        return instagramUsername;
    }

    public String getInstagramHomeUrl() {
        return instagramHomeUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && this.getClass() == o.getClass()) {
            InstagramIntegrationInfo that = (InstagramIntegrationInfo) o;
            // Both identity fields are dereferenced directly, so a null instagramId or
            // instagramUsername on this instance throws NullPointerException. The URLs play no
            // part in the comparison.
            if (this.instagramId.equals(that.instagramId)) {
                result = this.instagramUsername.equals(that.instagramUsername);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = instagramId.hashCode();
        // Mixes the same two fields that equals compares, so equal objects always get equal
        // hashes. For example, an id whose hashCode is 97 and a username whose hashCode is 98 give
        // 31 * 97 + 98 = 3105.
        result = 31 * result + instagramUsername.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "InstagramIntegrationInfo{" +
                "instagramId='" + instagramId + '\'' +
                ", instagramUsername='" + instagramUsername + '\'' +
                ", instagramHomeUrl='" + instagramHomeUrl + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                '}';
    }
    
}
