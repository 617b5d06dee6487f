package com.torsano.event;

/**
 * Marker event: the server logout finished (posted by ChatFragment); MainActivity goes back to the login screen on it.
 */
public class LoggedOutEvent { }
