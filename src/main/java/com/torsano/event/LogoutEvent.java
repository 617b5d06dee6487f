package com.torsano.event;

/**
 * Marker event: the local data of the signed-in user was cleared (posted by LoginManager2 on logout).
 */
public class LogoutEvent { }
