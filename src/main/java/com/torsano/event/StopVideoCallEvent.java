package com.torsano.event;

/**
 * Marker event posted by VideoChatFragment when the video call ends; PassingDummyActivity
 * finishes on it.
 */
public class StopVideoCallEvent { }
