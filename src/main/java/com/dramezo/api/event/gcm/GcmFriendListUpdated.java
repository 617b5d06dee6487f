/*
 * Minimal event that holds only a userId. Jackson rebuilds it from that single JSON property, and
 * getType and toString both identify it by the simple class name.
 */
package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GcmFriendListUpdated extends GcmEvent {

	private static final long serialVersionUID = 1L;

	private final String userId;
	
	@JsonCreator
	public GcmFriendListUpdated(@JsonProperty("userId") String userId) {
		this.userId = userId;
	}
	
	@Override
	public String getType() {
		return GcmFriendListUpdated.class.getSimpleName();
	}

	public String getUserId() {
		return userId;
	}
	
	@Override
	public String toString() {
		return "GcmFriendListUpdated [userId=" + userId + "]";
	}

}
