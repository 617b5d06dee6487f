/*
 * Broker event recording an answer to a cue topic question: the question id, the chosen index and
 * whether the selection timed out. Jackson builds it through the annotated constructor. getType is
 * static, so it is not picked up as a JSON property, and the TYPE string is available without an
 * instance.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CueTopicQuestionAnswered implements Serializable {
	public static final String TYPE = "cueTopicQuestionAnswered";
	public static final int NOT_SELECTED = -1;

	private static final long serialVersionUID = 1L;
	
	/**
	 * These fields are not final, but no method here reassigns them after construction.
	 */
	private long cueTopicQuestionId;
    private int selectionIndex;
    private boolean selectionTimeout;

	@JsonCreator
	public CueTopicQuestionAnswered(
			@JsonProperty("cueTopicQuestionId") long cueTopicQuestionId,
			@JsonProperty("selectionIndex") int selectionIndex,
			@JsonProperty("selectionTimeout") boolean selectionTimeout) {

		super();

		this.cueTopicQuestionId = cueTopicQuestionId;
		this.selectionIndex = selectionIndex;
		this.selectionTimeout = selectionTimeout;
	}

    public long getCueTopicQuestionId() {
		return cueTopicQuestionId;
	}

	public int getSelectionIndex() {
		return selectionIndex;
	}

	public boolean isSelectionTimeout() {
		return selectionTimeout;
	}

    public static String getType() {
    	return TYPE;
    }

	@Override
	public String toString() {
		return "CueTopicQuestionAnswered{" +
				"cueTopicQuestionId=" + cueTopicQuestionId +
				", selectionIndex=" + selectionIndex +
				", selectionTimeout=" + selectionTimeout +
				'}';
	}
}
