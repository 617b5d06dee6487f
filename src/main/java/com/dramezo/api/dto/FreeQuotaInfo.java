package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Quota information for the user for a single action.
 * 
 * Limit intervals are defined in terms of hours.
 *
 */
public class FreeQuotaInfo extends TypedPayload implements Serializable {
	private static final long serialVersionUID = 1L;

	// Applies to this action
	private final String actionId;

	// The units over which the limit applies (e.g. 24 for 24 hours, 168 for 1 week)
	private final Integer limitIntervalHours;

	// The maximum number of times that the action can be performed over the limit interval defined above
	private final Integer limitValue;
	
	// The current usage count for this action
	private final Integer currentValue;
	
	// The next appropriate time at which the current quota should be requested again
	private final Date dateNewQuota;
	
	// The time at which this quota information was generated
	private final Date dateCreated;
	
	/**
	 * All counts are boxed and taken as given, with no check that currentValue stays within
	 * limitValue. Example: limitIntervalHours 24, limitValue 5 and currentValue 3 leave 2 uses
	 * before dateNewQuota.
	 */
	@JsonCreator
	public FreeQuotaInfo(@JsonProperty("actionId") String actionId, 
						 @JsonProperty("limitIntervalHours") Integer limitIntervalHours, 
						 @JsonProperty("limitValue") Integer limitValue, 
						 @JsonProperty("currentValue") Integer currentValue, 
						 @JsonProperty("dateNewQuota") Date dateNewQuota, 
						 @JsonProperty("dateCreated") Date dateCreated) {
		
		this.actionId = actionId;
		this.limitIntervalHours = limitIntervalHours;
		this.limitValue = limitValue;
		this.currentValue = currentValue;
		this.dateNewQuota = dateNewQuota;
		this.dateCreated = dateCreated;
	}

	public String getActionId() {
		return actionId;
	}
	
	public Integer getLimitIntervalHours() {
		return limitIntervalHours;
	}
	
	public Integer getLimitValue() {
		return limitValue;
	}

	public Integer getCurrentValue() {
		return currentValue;
	}

	/**
	 * The Date objects are stored and returned as passed, so a change made to one through a getter
	 * changes this object's value too.
	 */
	public Date getDateNewQuota() {
		return dateNewQuota;
	}

	public Date getDateCreated(){
		return dateCreated;
	}
	
	@Override
	public String toString() {
		return "FreeQuotaInfo [actionId=" + actionId + ", limitIntervalHours=" + limitIntervalHours + ", limitValue=" + limitValue + ", currentValue=" + currentValue + ", dateNewQuota=" + dateNewQuota + ", dateCreated=" + dateCreated + "]";
	}	
}
