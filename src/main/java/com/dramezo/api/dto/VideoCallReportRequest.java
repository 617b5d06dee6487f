/*
 * Carries report data: a thread id, a sequence number, an attached FileInfo and a report type
 * string, all bound from JSON through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class VideoCallReportRequest implements Serializable {
	
	/**
	 * Report-type values. reportType is a plain string, and nothing here rejects other values or
	 * null.
	 */
	public static final String REPORT_TYPE_UNSPECIFIED = "UNSPECIFIED";
	public static final String REPORT_TYPE_VERBAL_ABUSE = "VERBAL_ABUSE";
	public static final String REPORT_TYPE_VISUAL_ABUSE = "VISUAL_ABUSE";

    private static final long serialVersionUID = 1L;

    private final String messageThreadId;
    private final Long messageSeqNo;
    private final FileInfo fileInfo;
    private final String reportType;

    /**
     * The thread id is read from the key spelled messageThreadID, with a capital D, unlike the
     * other request classes. Under Jackson's default case-sensitive matching, JSON that uses
     * messageThreadId leaves this field null.
     */
    @JsonCreator
    public VideoCallReportRequest(@JsonProperty("messageThreadID") String messageThreadId, @JsonProperty("messageSeqNo")Long messageSeqNo,
            @JsonProperty("fileInfo")FileInfo fileInfo, @JsonProperty("reportType") String reportType) {
        this.messageThreadId = messageThreadId;
        this.messageSeqNo = messageSeqNo;
        this.fileInfo = fileInfo;
        this.reportType = reportType;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public Long getMessageSeqNo() {
        return messageSeqNo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public String getReportType() {
		return reportType;
	}

	@Override
	public String toString() {
		return "VideoCallReportRequest{" +
				"messageThreadId='" + messageThreadId + '\'' +
				", messageSeqNo=" + messageSeqNo +
				", fileInfo=" + fileInfo +
				", reportType='" + reportType + '\'' +
				'}';
	}
}
