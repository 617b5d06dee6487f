/*
 * Holds what is returned for a friend candidate: azarId, simple name, gender, small and large
 * profile image URLs, and the friend and blocked flags. Jackson builds it from JSON through the
 * single constructor. Every field is final with a plain getter, so an instance does not change
 * after it is created.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Friend candidate information
 * 
 */
public class FriendCandidateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private final String azarId;
    private final String simpleName;
    private final String gender;
    private final String smallProfileImageUrl;
    private final String largeProfileImageUrl;
    /**
     * Primitive booleans, so with Jackson's default settings a JSON document missing friend or
     * blocked reads as false rather than null.
     */
    private final boolean friend;
    private final boolean blocked;

    @JsonCreator
    public FriendCandidateInfo(
    		@JsonProperty("azarId") String azarId,
    		@JsonProperty("simpleName") String simpleName,
    		@JsonProperty("gender") String gender,
    		@JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
    		@JsonProperty("largeProfileImageUrl") String largeProfileImageUrl,
    		@JsonProperty("friend") boolean friend,
    		@JsonProperty("blocked") boolean blocked) {
        super();
        this.azarId = azarId;
        this.simpleName = simpleName;
        this.gender = gender;
        this.smallProfileImageUrl = smallProfileImageUrl;
        this.largeProfileImageUrl = largeProfileImageUrl;
        this.friend = friend;
        this.blocked = blocked;
    }

	public String getAzarId() {
		return azarId;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public String getGender() {
		return gender;
	}

	public String getSmallProfileImageUrl() {
		return smallProfileImageUrl;
	}

	public String getLargeProfileImageUrl() {
		return largeProfileImageUrl;
	}
	
	/**
	 * Boolean getters use the is prefix, so Jackson writes them under the names friend and
	 * blocked, which match the constructor's property names.
	 */
	public boolean isFriend() {
		return friend;
	}

	public boolean isBlocked() {
		return blocked;
	}

	@Override
	public String toString() {
		return "FriendCandidateInfo{" +
				"azarId='" + azarId + '\'' +
				", simpleName='" + simpleName + '\'' +
				", gender='" + gender + '\'' +
				", smallProfileImageUrl='" + smallProfileImageUrl + '\'' +
				", largeProfileImageUrl='" + largeProfileImageUrl + '\'' +
				", friend=" + friend +
				", blocked=" + blocked +
				'}';
	}
}
