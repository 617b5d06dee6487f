package com.torsano.event;

/**
 * Marker event: a message from a friend arrived by push (posted by GcmMessageHandler).
 */
public class NewFriendMessageEvent { }
