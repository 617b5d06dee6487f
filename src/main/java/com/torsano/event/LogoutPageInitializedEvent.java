/*
 * Marker event with no fields; its class alone is what listeners match on.
 */
package com.torsano.event;

public class LogoutPageInitializedEvent { }
