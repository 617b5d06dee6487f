package com.torsano.event;

/**
 * Marker event: the profile screens (ProfilePopupActivity, UserProfileEditActivity) close on it.
 */
public class FinishEvent { }
