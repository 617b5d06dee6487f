package com.torsano.event;

/**
 * Marker event: the own profile changed (posted by ProfileImageActivity); the friend list redraws its header.
 */
public class UserProfileChangedEvent { }
