package com.torsano.event;

/**
 * Marker event: the video call that is ringing or being set up was cancelled by the other side
 * (posted by GcmMessageHandler). The call screens close on it and ChatFragment drops its incoming
 * call dialog.
 */
public class VideoCallCanceledEvent { }
