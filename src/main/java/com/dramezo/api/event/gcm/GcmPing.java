/*
 * Event whose only payload is the dateSent timestamp, which Jackson rebuilds from the "dateSent"
 * property; getType yields "GcmPing".
 */
package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class GcmPing extends GcmEvent {

	private static final long serialVersionUID = 1L;

	private final Date dateSent;
	
	@JsonCreator
	public GcmPing(@JsonProperty("dateSent") Date dateSent) {
		this.dateSent = dateSent;
	}

	public Date getDateSent() {
		return dateSent;
	}

	@Override
	public String getType() {
		return GcmPing.class.getSimpleName();
	}

	@Override
	public String toString() {
		// Prints only the class name; dateSent is left out.
		return "GcmPing";
	}
}
