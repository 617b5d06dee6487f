/*
 * Adapts either a server BlockingInfo record or a FriendEntry into one UserProfile2 view. Both
 * constructors copy the same five values, so callers read a blocked user the same way whatever the
 * source, and nothing changes them after construction.
 */
package com.torsano.model;

import com.dramezo.api.dto.BlockingInfo;
import com.dramezo.api.dto.Location;
import com.torsano.common.UserProfile2;

public class BlockedUserInfo implements UserProfile2 {
    private String blockingId;
    private String simpleName;
    private String profileImageUrl;
    private String gender;
    private Location location;

    public BlockedUserInfo(BlockingInfo blocked) {
        blockingId = blocked.getBlockingId();
        simpleName = blocked.getBlockedUserSimpleName();
        location = blocked.getLocation();
        profileImageUrl = blocked.getSmallProfileImageUrl();
        gender = blocked.getGender();
    }

    /**
     * The friend's id fills blockingId, so for entries built here getBlockingId returns a friend
     * id rather than the id of a blocking record.
     */
    public BlockedUserInfo(FriendEntry friend) {
        blockingId = friend.getFriendId();
        simpleName = friend.getSimpleName();
        location = friend.getLocation();
        profileImageUrl = friend.getThumbnailUrl();
        gender = friend.getGender();
    }

    public String getBlockingId() {
        return blockingId;
    }

    public String getSimpleName() {
        return simpleName;
    }

    @Override
    public String getThumbnailUrl() {
        return profileImageUrl;
    }

    @Override
    public String getProfileImageUrl() {
        return null;
    }

    @Override
    public String getGender() {
        return gender;
    }
}
