package com.torsano.event;

/**
 * Marker event: the message-thread list should refresh its badge (MessageListFragment).
 */
public class ThreadListRefreshEvent { }
