/*
 * Payload-free broker event asking for a cue topic to start. Jackson can create it from an object
 * with no properties, and the static getType gives its TYPE.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public class CueTopicStartRequested implements Serializable {
	public static final String TYPE = "cueTopicStartRequested";
	
	private static final long serialVersionUID = 1L;
		
    @JsonCreator
	public CueTopicStartRequested() {
    }
	
    public static String getType() {
    	return TYPE;
    }
}
