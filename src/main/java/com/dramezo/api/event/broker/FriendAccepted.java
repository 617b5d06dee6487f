/*
 * Broker event telling a match that a friend request was accepted, carrying the match id, friend
 * id and simple name as strings. Jackson fills it through the annotated constructor. The instance
 * getType contributes the fixed TYPE value when serialized with default getter detection. toString
 * uses bracket style and leaves strings unquoted.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FriendAccepted implements Serializable {
	public static final String TYPE = "friendAccepted";
	
	private static final long serialVersionUID = 1L;
	
	private final String matchId;
	private final String friendId;
	private final String simpleName;
    
    @JsonCreator
	public FriendAccepted(
        	@JsonProperty("matchId") String matchId,
        	@JsonProperty("friendId") String friendId,
        	@JsonProperty("simpleName") String simpleName) {

    	this.matchId = matchId;
    	this.friendId = friendId;
    	this.simpleName = simpleName;
    }
    
	public String getMatchId() {
		return matchId;
	}
	
	public String getFriendId() {
		return friendId;
	}
	
	public String getSimpleName() {
		return simpleName;
	}
	
	public String getType() {
    	return TYPE;
    }

	@Override
	public String toString() {
		return "FriendAccepted [matchId=" + matchId + ", "
				+ "friendId=" + friendId + ", "
				+ "simpleName=" + simpleName
				+ "]";
	}
}
