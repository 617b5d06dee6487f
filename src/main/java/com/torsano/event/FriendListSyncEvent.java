package com.torsano.event;

/**
 * Marker event: the friend list should be synced with the server again (FriendListFragment).
 */
public class FriendListSyncEvent { }
