package com.torsano.event;

/**
 * Marker event: the STOMP broker connection failed (posted by ApiManager); the call screens report
 * the broker as down.
 */
public class BrokerConnectionFailedEvent { }
