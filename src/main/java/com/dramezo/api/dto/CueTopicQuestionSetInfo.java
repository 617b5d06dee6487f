/*
 * Groups a numbered set of cue topic questions with a cueQuestioner flag, as an immutable Jackson
 * value whose list of CueTopicQuestionInfo entries is stored by reference, not copied.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class CueTopicQuestionSetInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long cueTopicQuestionSetId;
	/**
	 * Primitive boolean, so an absent JSON property binds as false.
	 */
	private final boolean cueQuestioner;
	private final List<CueTopicQuestionInfo> cueTopicQuestionInfos;

	@JsonCreator
	public CueTopicQuestionSetInfo(
			@JsonProperty("cueTopicQuestionSetId") final long cueTopicQuestionSetId,
			@JsonProperty("cueQuestioner") final boolean cueQuestioner,
			@JsonProperty("cueTopicQuestionInfos") final List<CueTopicQuestionInfo> cueTopicQuestionInfos) {
		super();
		this.cueTopicQuestionSetId = cueTopicQuestionSetId;
		this.cueQuestioner = cueQuestioner;
		this.cueTopicQuestionInfos = cueTopicQuestionInfos;
	}

	/**
	 * @return the cueTopicQuestionSetId
	 */
	public long getCueTopicQuestionSetId() {
		return cueTopicQuestionSetId;
	}

	public boolean isCueQuestioner() {
		return cueQuestioner;
	}

	/**
	 * @return the cueTopicQuestionInfos
	 */
	public List<CueTopicQuestionInfo> getCueTopicQuestionInfos() {
		return cueTopicQuestionInfos;
	}

	@Override
	public String toString() {
		// Prints the set ID and the question list, each entry through its own toString;
		// cueQuestioner is not included.
		return "CueTopicQuestionSetInfo{" +
				"cueTopicQuestionSetId=" + cueTopicQuestionSetId +
				", cueTopicQuestionInfos=" + cueTopicQuestionInfos +
				'}';
	}

}
