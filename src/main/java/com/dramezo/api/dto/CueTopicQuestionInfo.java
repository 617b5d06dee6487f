/*
 * Holds one cue topic question as an immutable Jackson value: a numeric id, a type string, the
 * question content, and optional two-choice selections with a trend number for each. The
 * constructor binds every field by its JSON name, and the getters hand back the stored values
 * unchanged.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CueTopicQuestionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values for the type field; the field itself is an unchecked string, so any other value
	 * passed in is kept as is.
	 */
	public static final String AB_TOPIC_TYPE = "AB_TOPIC";
	public static final String HIGH_LOW_TOPIC_TYPE = "HIGH_LOW_TOPIC";
	public static final String ESSAY_TOPIC_TYPE = "ESSAY_TOPIC";

	private final long id;
	private final String type;
	private final String content;
	/**
	 * NON_NULL leaves this and the three fields below out of the serialized JSON when null, while
	 * id, type and content are always written; id is a primitive long, so when it is absent on
	 * input it is written back as 0.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final String selection1;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final String selection2;
	/**
	 * Boxed Integer, so a missing trend stays null instead of becoming 0.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Integer selection1trend;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Integer selection2trend;

	@JsonCreator
	public CueTopicQuestionInfo(
			@JsonProperty("id") long id,
			@JsonProperty("type") String type,
			@JsonProperty("content") String content,
			@JsonProperty("selection1") String selection1,
			@JsonProperty("selection2") String selection2,
			@JsonProperty("selection1trend") Integer selection1trend,
			@JsonProperty("selection2trend") Integer selection2trend
	) {
		super();
		this.id = id;
		this.type = type;
		this.content = content;
		this.selection1 = selection1;
		this.selection2 = selection2;
		this.selection1trend = selection1trend;
		this.selection2trend = selection2trend;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getSelection1() {
		return selection1;
	}

	public String getSelection2() {
		return selection2;
	}

	public Integer getSelection1trend() {
		return selection1trend;
	}

	public Integer getSelection2trend() {
		return selection2trend;
	}

	@Override
	public String toString() {
		return "CueTopicQuestionInfo{" +
				"id=" + id +
				", type='" + type + '\'' +
				", content='" + content + '\'' +
				", selection1='" + selection1 + '\'' +
				", selection2='" + selection2 + '\'' +
				", selection1trend=" + selection1trend +
				", selection2trend=" + selection2trend +
				'}';
	}

}
