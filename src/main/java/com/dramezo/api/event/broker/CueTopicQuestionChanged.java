/*
 * Broker event announcing a change to the current cue topic question, carrying only its id.
 * Jackson builds it from the annotated constructor, and with default settings a missing id becomes
 * 0. The static getType exposes TYPE without an instance.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CueTopicQuestionChanged implements Serializable {
	public static final String TYPE = "cueTopicQuestionChanged";
	
	private static final long serialVersionUID = 1L;
	
	private final long cueTopicQuestionId;
	
    @JsonCreator
	public CueTopicQuestionChanged(
        	@JsonProperty("cueTopicQuestionId") long cueTopicQuestionId) {

    	this.cueTopicQuestionId = cueTopicQuestionId;
    }

	public long getCueTopicQuestionId() {
		return cueTopicQuestionId;
	}
	
    public static String getType() {
    	return TYPE;
    }
    
	@Override
	public String toString() {
		return "CueTopicQuestionChanged{" +
				"cueTopicQuestionId=" + cueTopicQuestionId +
				'}';
	}
}
