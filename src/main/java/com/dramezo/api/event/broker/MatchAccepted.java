/*
 * Payload-free broker event signalling an accepted match; its instance getType contributes the
 * TYPE string when serialized.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public class MatchAccepted implements Serializable {
	public static final String TYPE = "matchAccepted";
	
	private static final long serialVersionUID = 1L;

    @JsonCreator
	public MatchAccepted() {
    }
	
	public String getType() {
    	return TYPE;
    }
}
