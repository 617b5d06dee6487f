package com.torsano.event;

/**
 * Marker event: a gem subscription was bought; the gem shop refreshes its subscription footer.
 */
public class GemSubscriptionPurchasedEvent { }
