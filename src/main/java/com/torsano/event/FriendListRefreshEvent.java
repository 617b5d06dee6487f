package com.torsano.event;

/**
 * Marker event: the friend list changed on the server side (a friend was added, or a
 * GcmFriendListUpdated push arrived); posted by GcmMessageHandler2, handled by FriendListFragment.
 */
public class FriendListRefreshEvent { }
