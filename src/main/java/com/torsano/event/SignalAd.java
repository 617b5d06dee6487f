package com.torsano.event;

/**
 * Marker event: the local friend list changed (posted by FriendDatabase.syncFriends when a sync
 * finished, and by ChatRoomViewModel); friend lists reload on it.
 */
public class SignalAd { }
