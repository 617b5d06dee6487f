package com.torsano.event;

/**
 * Marker event posted by VideoChatFragment when the video call ends; DummyActivity finishes on
 * it.
 */
public class EventStopVideoCall { }
