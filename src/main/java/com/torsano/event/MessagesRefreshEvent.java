package com.torsano.event;

/**
 * Marker event: the open chat room should reload its messages (MessageRoomActivity).
 */
public class MessagesRefreshEvent { }
