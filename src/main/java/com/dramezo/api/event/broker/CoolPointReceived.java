/*
 * Broker event reporting that a match's cool points changed, carrying the match id, a simple name
 * and the point totals before and after. Jackson builds it through the annotated constructor. The
 * instance getType adds the fixed TYPE string, so with default getter detection serialized events
 * carry a type property.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CoolPointReceived implements Serializable {
	public static final String TYPE = "coolPointReceived";
	
	private static final long serialVersionUID = 1L;
	
	private final String matchId;
	private final String simpleName;
	private final long beforeCoolPoint;
	private final long currentCoolPoint;
	
    @JsonCreator
	public CoolPointReceived(
        	@JsonProperty("matchId") String matchId,
        	@JsonProperty("simpleName") String simpleName,
        	@JsonProperty("beforeCoolPoint") long beforeCoolPoint,
        	@JsonProperty("currentCoolPoint") long currentCoolPoint) {

    	this.matchId = matchId;
    	this.simpleName = simpleName;
    	this.beforeCoolPoint = beforeCoolPoint;
    	this.currentCoolPoint = currentCoolPoint;
    }

	public String getMatchId() {
		return matchId;
	}
	
	public String getSimpleName() {
		return simpleName;
	}
	
	public long getBeforeCoolPoint() {
		return beforeCoolPoint;
	}
	
	public long getCurrentCoolPoint() {
		return currentCoolPoint;
	}
	
	public String getType() {
    	return TYPE;
    }
	
	@Override
	public String toString() {
		// Both point values are printed inside single quotes even though they are numbers, e.g.
		// beforeCoolPoint='100'.
		return "CoolPointReceived{" +
				"matchId='" + matchId + '\'' +
				", simpleName='" + simpleName + '\'' +
				", beforeCoolPoint='" + beforeCoolPoint + '\'' +
				", currentCoolPoint='" + currentCoolPoint + '\'' +
				'}';
	}
}
