/*
 * Immutable request reporting a match with any number of attached files, a report type and the
 * method through which the report was made. Jackson builds it through the annotated constructor,
 * and all four fields may be null since nothing is checked.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MultiImageMatchReportRequest implements Serializable {

	//
	//	Constants
	//

	public static final String REPORT_METHOD_IN_MATCH = "IN_MATCH";
	/**
	 * Known reportMethod values. The field itself accepts any string.
	 */
	public static final String REPORT_METHOD_VIDEO_CALL = "VIDEO_CALL";
	public static final String REPORT_METHOD_TIME_MACHINE = "TIME_MACHINE";

	/**
	 * The same strings as MessageReportRequest's report types, declared separately here.
	 */
	public static final String REPORT_TYPE_VERBAL_ABUSE = "VERBAL_ABUSE";
	public static final String REPORT_TYPE_VISUAL_ABUSE = "VISUAL_ABUSE";


	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final String matchId;

	private final String reportType;
	private final String reportMethod;
	/**
	 * Stored as the list passed in. It may be null or empty, and no copy is made here.
	 */
	private final List<FileInfo> fileInfos;


	/**
	 * Jackson matches arguments by property name, so JSON key order doesn't matter. Java callers
	 * must pass fileInfos second, before reportType, which differs from the field order.
	 */
	@JsonCreator
	public MultiImageMatchReportRequest(@JsonProperty("matchId") String matchId
			, @JsonProperty("fileInfos") List<FileInfo> fileInfos
			, @JsonProperty("reportType") String reportType
			, @JsonProperty("reportMethod") String reportMethod ) {

		this.matchId = matchId;

		this.reportType = reportType;
		this.reportMethod = reportMethod;
		this.fileInfos = fileInfos;
	}


	public String getMatchId() {
		return matchId;
	}

	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}

	public String getReportType() {
		return reportType;
	}

	public String getReportMethod() {
		return reportMethod;
	}

	@Override
	public String toString() {
		// Log output is labelled MatchReportRequest, not the class name, so search logs for that
		// label.
		return "MatchReportRequest{" +
				"matchId='" + matchId + '\'' +
				", fileInfos=" + fileInfos +
				", reportType='" + reportType + '\'' +
				", reportMethod='" + reportMethod + '\'' +
				'}';
	}
}
