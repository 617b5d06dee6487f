/*
 * Empty event class with no data, so its type is the only information it carries.
 */
package com.torsano.event;

public class CancelRetryMatchRequestedEvent { }
