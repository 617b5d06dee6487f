/*
 * Immutable, serializable holder of a profile image id and two image URLs. Jackson fills it
 * through the JsonCreator constructor, and the fields are read back through the getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ProfileImage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One declaration covers three final String fields. The constructor stores its arguments as
     * given, so any of them is null when its JSON key is absent.
     */
    private final String profileImageId, profileImageUrl, thumbnailImageUrl;

    public String getProfileImageId() {
		return profileImageId;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	@JsonCreator
    public ProfileImage(
        @JsonProperty("profileImageId") String profileImageId,
        @JsonProperty("profileImageUrl") String profileImageUrl,
        @JsonProperty("thumbnailImageUrl") String thumbnailImageUrl) {
            this.profileImageId = profileImageId;
            this.profileImageUrl = profileImageUrl;
            this.thumbnailImageUrl = thumbnailImageUrl;
    }

    /**
     * Only the two URLs are wrapped in single quotes. A null URL therefore prints as 'null', while
     * the id prints bare.
     */
    @Override
    public String toString() {
        return "ProfileImage{" +
                "profileImageId=" + profileImageId +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", thumbnailImageUrl='" + thumbnailImageUrl + '\'' +
                '}';
    }
}
