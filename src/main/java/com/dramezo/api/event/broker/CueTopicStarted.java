/*
 * Payload-free broker event signalling that a cue topic started; its static getType returns TYPE
 * without needing an instance.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public class CueTopicStarted implements Serializable {
	public static final String TYPE = "cueTopicStarted";
	
	private static final long serialVersionUID = 1L;
		
    @JsonCreator
	public CueTopicStarted() {
    }
	
    public static String getType() {
    	return TYPE;
    }
}
