/*
 * Immutable request that Jackson builds from JSON, carrying a friend id and, for each of two
 * images (the peer's and the user's), an availability flag plus file metadata. The five-argument
 * @JsonCreator constructor binds every property by name. The three-argument constructor fills only
 * the peer-image side and fixes the user-image side to "not available, no file info". Getters only
 * read the final fields, and toString prints all five.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Friend image file request dto.
 */
public class FriendImageRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String friendId;
    private final boolean peerImageAvailable;
    private final FileInfo peerImageFileInfo;
    private final boolean userImageAvailable;
    private final FileInfo userImageFileInfo;

    /**
     * Jackson creates instances only through this constructor. A missing boolean property binds as
     * false and a missing FileInfo binds as null, so a payload with only friendId yields a request
     * with no images at all.
     */
    @JsonCreator
    public FriendImageRequest(@JsonProperty("friendId") String friendId,
            @JsonProperty("peerImageAvailable") boolean peerImageAvailable,
            @JsonProperty("peerImageFileInfo") FileInfo peerImageFileInfo,
            @JsonProperty("userImageAvailable") boolean userImageAvailable,
            @JsonProperty("userImageFileInfo") FileInfo userImageFileInfo) {
        // Values are stored as given, with no check that an availability flag agrees with its
        // FileInfo; peerImageAvailable may be true while peerImageFileInfo is null.
        this.friendId = friendId;
        this.peerImageAvailable = peerImageAvailable;
        this.peerImageFileInfo = peerImageFileInfo;
        this.userImageAvailable = userImageAvailable;
        this.userImageFileInfo = userImageFileInfo;
    }

    /**
     * Constructor.
     * 
     * @param friendId
     *            friend id.
     * @param peerImageAvailable
     *            whether the peer image is available.
     * @param peerImageFileInfo
     *            peer image file info.
     */
    public FriendImageRequest(String friendId, boolean peerImageAvailable, FileInfo peerImageFileInfo) {
        this.friendId = friendId;
        this.peerImageAvailable = peerImageAvailable;
        this.peerImageFileInfo = peerImageFileInfo;
        // Without user-image arguments, the request reports no user image: isUserImageAvailable()
        // returns false and getUserImageFileInfo() returns null.
        this.userImageAvailable = false;
        this.userImageFileInfo = null;
    }

    /**
     * Returns friend id.
     * 
     * @return friend id.
     */
    public String getFriendId() {
        return friendId;
    }

    /**
     * Returns whether the peer image is available.
     * 
     * @return boolean.
     */
    public boolean isPeerImageAvailable() {
        return peerImageAvailable;
    }

    /**
     * Returns peer image file info.
     * 
     * @return file info.
     */
    public FileInfo getPeerImageFileInfo() {
        return peerImageFileInfo;
    }

    /**
     * Returns false for instances made by the three-argument constructor, and for JSON that
     * omitted the property.
     */
    public boolean isUserImageAvailable() {
        return userImageAvailable;
    }

    /**
     * Returns null whenever the user image side was not supplied; callers must check before
     * dereferencing.
     */
    public FileInfo getUserImageFileInfo() {
        return userImageFileInfo;
    }

    @Override
    public String toString() {
        // Nested FileInfo values are rendered through their own toString, and absent ones print as
        // the text "null".
        return "FriendImageRequest [friendId=" + friendId + ", peerImageAvailable=" + peerImageAvailable
                + ", peerImageFileInfo=" + peerImageFileInfo + ", userImageAvailable=" + userImageAvailable
                + ", userImageFileInfo=" + userImageFileInfo + "]";
    }

}
