/*
 * Immutable status of a video call: a state string, whose values the STATE_ constants name, plus
 * optional start and finish times. Jackson builds it through the annotated constructor. On output
 * the two dates are left out when null, while state is always written.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class VideoCallStatus {
	
	public static final String STATE_NOT_RESPONDED 	= "NOT_RESPONDED";
	public static final String STATE_ANSWERED 		= "ANSWERED";
	public static final String STATE_DECLINED 		= "DECLINED";
	public static final String STATE_CANCELED 		= "CANCELED";
	public static final String STATE_FINISHED 		= "FINISHED";
	

	private final String state;
	/**
	 * NON_NULL on each date means a status with no start time is written without a dateStarted
	 * key, rather than with a null value.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Date dateStarted;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Date dateFinished;
	
	
	@JsonCreator
	public VideoCallStatus(
			@JsonProperty(value = "state") String state,
			@JsonProperty(value = "dateStarted") Date dateStarted,
			@JsonProperty(value = "dateFinished") Date dateFinished
			) {
		this.state = state;
		this.dateStarted = dateStarted;
		this.dateFinished = dateFinished;
	}

	public String getState() {
		return state;
	}

	public Date getDateStarted() {
		return dateStarted;		
	}

	public Date getDateFinished() {
		return dateFinished;
	}
	
}
