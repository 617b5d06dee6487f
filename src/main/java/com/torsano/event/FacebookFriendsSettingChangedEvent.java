package com.torsano.event;

/**
 * Marker event: the "Facebook friends" setting was changed (posted by ApiManager.setFacebookFriendsDisabled).
 */
public class FacebookFriendsSettingChangedEvent { }
