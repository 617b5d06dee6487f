package com.torsano.event;

/**
 * Marker event: a friend's profile image changed (posted by MessageRoomActivity).
 */
public class ProfileImageUpdatedEvent { }
