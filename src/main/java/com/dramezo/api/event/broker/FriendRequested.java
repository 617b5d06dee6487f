/*
 * Broker event for a friend request within a match, carrying the match id and simple name plus two
 * popularity strings marked deprecated. Jackson still accepts and stores all four properties, so
 * payloads that include them still map onto fields. The getters and toString still expose the
 * deprecated values. The instance getType adds the TYPE string under default getter detection.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FriendRequested implements Serializable {
	public static final String TYPE = "friendRequested";
	
	private static final long serialVersionUID = 1L;
	
	private final String matchId;
	private final String simpleName;
	private final String popularityIncrement; // deprecated
	private final String currentPopularity; // deprecated
    
    @JsonCreator
	public FriendRequested(
        	@JsonProperty("matchId") String matchId,
        	@JsonProperty("simpleName") String simpleName,
        	@JsonProperty("popularityIncrement") @Deprecated String popularityIncrement,
        	@JsonProperty("currentPopularity") @Deprecated String currentPopularity) {

    	this.matchId = matchId;
    	this.simpleName = simpleName;
    	this.popularityIncrement = popularityIncrement;
    	this.currentPopularity = currentPopularity;
    }
    
	public String getMatchId() {
		return matchId;
	}
	
	public String getSimpleName() {
		return simpleName;
	}
	
	@Deprecated
	public String getPopularityIncrement() {
		return popularityIncrement;
	}
	
	@Deprecated
	public String getCurrentPopularity() {
		return currentPopularity;
	}
	
	public String getType() {
    	return TYPE;
    }

	@Override
	public String toString() {
		return "FriendRequested [matchId=" + matchId + ", "
				+ "simpleName=" + simpleName + ", "
				+ "popularityIncrement=" + popularityIncrement + ", "
				+ "currentPopularity=" + currentPopularity
				+ "]";
	}
}
