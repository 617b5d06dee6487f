/*
 * Event carrying a FriendEntry profile, final once constructed and returned unchanged by
 * getProfile.
 */
package com.torsano.event;

import com.torsano.model.FriendEntry;

public class ProfileLoadedEvent {

    private final FriendEntry profile;

    public ProfileLoadedEvent(FriendEntry profile) {
        this.profile = profile;
    }

    public FriendEntry getProfile() {
        return profile;
    }
}
