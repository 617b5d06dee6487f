/*
 * Immutable request reporting abuse, identified by a thread and sequence number, a friend id
 * and/or a file, together with a report type. Jackson builds it through the annotated constructor,
 * and every field may arrive null because nothing is checked. Which identifying fields are filled
 * depends on the client.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MessageReportRequest implements Serializable {

	//
	//	Constants
	//

	public static final String REPORT_TYPE_VERBAL_ABUSE = "VERBAL_ABUSE";
	/**
	 * Known reportType values. The field accepts any string. MultiImageMatchReportRequest defines
	 * the same two strings.
	 */
	public static final String REPORT_TYPE_VISUAL_ABUSE = "VISUAL_ABUSE";


	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final String messageThreadId;
	/**
	 * Boxed, so a report without a specific message carries null rather than 0.
	 */
	private final Long messageSeqNo;

	/**
	 * Independent of the thread and sequence pair. Either or both may be null, so readers must
	 * check them individually.
	 */
	private final String friendId;
	private final FileInfo fileInfo;

	private final String reportType;


	@JsonCreator
	public MessageReportRequest(@JsonProperty("messageThreadId") String messageThreadId, @JsonProperty("messageSeqNo") Long messageSeqNo,
			@JsonProperty("friendId") String friendId, @JsonProperty("fileInfo") FileInfo fileInfo, @JsonProperty("reportType") String reportType) {
		this.messageThreadId = messageThreadId;
		this.messageSeqNo = messageSeqNo;
		this.friendId = friendId;
		this.fileInfo = fileInfo;
		this.reportType = reportType;
	}


	public String getMessageThreadId() {
		return messageThreadId;
	}

	public Long getMessageSeqNo() {
		return messageSeqNo;
	}

	public String getFriendId() {
		return friendId;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public String getReportType() {
		return reportType;
	}

	@Override
	public String toString() {
		return "MessageReportRequest{"
				+ "messageThreadId='" + messageThreadId + '\''
				+ ", messageSeqNo=" + messageSeqNo
				+ ", friendId='" + friendId
				+ '\'' + ", fileInfo=" + fileInfo
				+ ", reportType='" + reportType + '\''
				+ '}';
	}
}
