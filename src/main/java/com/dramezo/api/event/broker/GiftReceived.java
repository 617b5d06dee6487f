/*
 * Broker event for a gift received in a match. It carries the match id, simple name, gift type, a
 * serial number and the cool point totals before and after. Jackson builds it through the
 * annotated constructor, and the instance getType adds the TYPE string to serialized output.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GiftReceived implements Serializable {
	public static final String TYPE = "giftReceived";
	
	private static final long serialVersionUID = 1L;
	
	private final String matchId;
	private final String simpleName;
	private final String giftType;
    /**
     * serialNo and both point totals are primitive longs, so with Jackson's default settings a
     * missing value becomes 0 rather than null.
     */
    private final long serialNo;
	private final long beforeCoolPoint;
	private final long currentCoolPoint;
	
    @JsonCreator
	public GiftReceived(
        	@JsonProperty("matchId") String matchId,
        	@JsonProperty("simpleName") String simpleName,
        	@JsonProperty("giftType") String giftType,
        	@JsonProperty("serialNo") long serialNo,
        	@JsonProperty("beforeCoolPoint") long beforeCoolPoint,
        	@JsonProperty("currentCoolPoint") long currentCoolPoint) {

    	this.matchId = matchId;
    	this.simpleName = simpleName;
    	this.giftType = giftType;
    	this.serialNo = serialNo;
    	this.beforeCoolPoint = beforeCoolPoint;
    	this.currentCoolPoint = currentCoolPoint;
    }

	public String getMatchId() {
		return matchId;
	}
	
	public String getSimpleName() {
		return simpleName;
	}
	
	public String getGiftType() {
		return giftType;
	}
	
	public long getSerialNo() {
		return serialNo;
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
		// Unlike CoolPointReceived, numbers print unquoted here, e.g. beforeCoolPoint=100.
		return "GiftReceived{" +
				"matchId='" + matchId + '\'' +
				", simpleName='" + simpleName + '\'' +
				", giftType='" + giftType + '\'' +
				", serialNo=" + serialNo +
				", beforeCoolPoint=" + beforeCoolPoint +
				", currentCoolPoint=" + currentCoolPoint +
				'}';
	}
}
