/*
 * Immutable summary of a friend: an identifier, display name, gender, a SimpleLocation and three
 * picture URLs. Jackson builds it through the annotated constructor, and plain getters read it
 * back. The two public string constants are marker values for picture fields; this class neither
 * sets nor checks them.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SimpleFriendInfo implements Serializable {
    /**
     * This is marker text with no URL syntax, so a picture field holding it cannot be used as an
     * address.
     */
    public static final String PICTURE_URL_NOT_UPLOADED = "NOT_UPLOADED";
    
    public static final String PICTURE_URL_NOT_AVAILABLE = "NOT_AVAILABLE";
    
    private static final long serialVersionUID = 1L;
    
    private final String friendId;
    private final String simpleName;
    private final String gender;
    private final SimpleLocation location;
    private final String smallPictureUrl;
    private final String largeProfileImageUrl;
    private final String smallProfileImageUrl;

    
    /**
     * The parameter order puts smallProfileImageUrl before largeProfileImageUrl, while the fields
     * are declared the other way round. Jackson binds by key, so only direct Java callers must
     * follow the positional order.
     */
    @JsonCreator
    public SimpleFriendInfo(@JsonProperty("friendId") String friendId, @JsonProperty("simpleName") String simpleName,
                            @JsonProperty("gender") String gender, @JsonProperty("location") SimpleLocation location,
                            @JsonProperty("smallPictureUrl") String smallPictureUrl,
                            @JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
                            @JsonProperty("largeProfileImageUrl") String largeProfileImageUrl) {
        super();
        this.friendId = friendId;
        this.simpleName = simpleName;
        this.gender = gender;
        this.location = location;
        this.smallPictureUrl = smallPictureUrl;
        this.largeProfileImageUrl = largeProfileImageUrl;
        this.smallProfileImageUrl = smallProfileImageUrl;
    }


    public String getFriendId() {
        return friendId;
    }

    
    public String getSimpleName() {
        return simpleName;
    }
    
    
    public String getGender() {
        return gender;
    }
    
    
    public SimpleLocation getLocation() {
        return location;
    }


    public String getSmallPictureUrl() {
        return smallPictureUrl;
    }
    
    
    public String getSmallProfileImageUrl() {
        return smallProfileImageUrl;
    }


    public String getLargeProfileImageUrl() {
        return largeProfileImageUrl;
    }
    
    
    /**
     * gender is left out of the printed text; every other field appears.
     */
    @Override
    public String toString() {
        return "SimpleFriendInfo{" +
               "friendId='" + friendId + '\'' +
               ", simpleName='" + simpleName + '\'' +
               ", location=" + location +
               ", smallProfileImageUrl='" + smallProfileImageUrl + '\'' +
               ", smallPictureUrl='" + smallPictureUrl + '\'' +
               ", largeProfileImageUrl='" + largeProfileImageUrl + '\'' +
               '}';
    }
}
