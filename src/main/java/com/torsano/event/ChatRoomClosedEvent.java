/*
 * Immutable event whose six values are fixed at construction and read through getters. getFriendId
 * and getUserId return the same field, and hasRoomId only checks roomId for null.
 */
package com.torsano.event;

/**
 * The chat with a user ended: the user was blocked, unblocked or removed. userId is that user;
 * roomId names the room by the same peer id and is null when the posting screen does not know the
 * room (then thread lists reload). refreshNeeded asks the blocked list to reload instead of
 * removing one row. closed means the friendship ended, deleted that the room is gone, success
 * that the server accepted the change.
 */
public class ChatRoomClosedEvent {
    private final String userId;
    private final String roomId;
    private final boolean refreshNeeded;
    private final boolean closed;
    private final boolean deleted;
    private final boolean success;

    /**
     * A successful change that does not close the friendship (an unblock).
     */
    public ChatRoomClosedEvent(String userId, String roomId, boolean refreshNeeded) {
        // Passes closed and deleted as false and success as true, so a deleted room or a failed
        // change needs the six-argument constructor.
        this(userId, roomId, refreshNeeded, false, false, true);
    }

    public ChatRoomClosedEvent(String userId, String roomId, boolean refreshNeeded,
                               boolean closed, boolean deleted, boolean success) {
        this.userId = userId;
        this.roomId = roomId;
        this.refreshNeeded = refreshNeeded;
        this.closed = closed;
        this.deleted = deleted;
        this.success = success;
    }

    public String getUserId() {
        return userId;
    }

    public String getFriendId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean hasRoomId() {
        return roomId != null;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSuccess() {
        return success;
    }
}
