/*
 * Event tying a user identifier to that user's FriendEntry profile; both fields are final and
 * package-visible, set together by the constructor, with getters for code outside the package.
 */
package com.torsano.event;

import com.torsano.model.FriendEntry;

public class UserProfileEvent {
    final String userId;
    final FriendEntry profile;

    public UserProfileEvent(String userId, FriendEntry profile) {
        this.userId = userId;
        this.profile = profile;
    }

    public String getUserId() {
        return userId;
    }

    public FriendEntry getProfile() {
        return profile;
    }
}
