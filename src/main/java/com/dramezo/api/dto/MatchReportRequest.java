/*
 * Immutable request reporting a match: the match id, an optional attached FileInfo, a report type
 * code and a code for how the report was made. Jackson builds it via the annotated constructor.
 * The constants below name the expected codes, but the fields are plain strings and accept any
 * value.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MatchReportRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Codes for reportType; the field is a String, so these are conventions rather than enforced
     * choices.
     */
    public static final String REPORT_TYPE_UNSPECIFIED = "UNSPECIFIED";
    public static final String REPORT_TYPE_VERBAL_ABUSE = "VERBAL_ABUSE";
    public static final String REPORT_TYPE_VISUAL_ABUSE = "VISUAL_ABUSE";
    public static final String REPORT_TYPE_FAKE_GENDER_ABUSE = "FAKE_GENDER_ABUSE";

    /**
     * Codes for reportMethod. For the last two, the constant name and the string value differ:
     * REPORT_METHOD_IN_MATCH_AUTO_TIMEOUT sends "IN_MATCH_AUTO2", so match on the value, not the
     * name.
     */
    public static final String REPORT_METHOD_TIME_MACHINE = "TIME_MACHINE";
    public static final String REPORT_METHOD_VIDEO_CALL = "VIDEO_CALL";
    public static final String REPORT_METHOD_IN_MATCH = "IN_MATCH";
    public static final String REPORT_METHOD_IN_MATCH_AUTO = "IN_MATCH_AUTO";
    public static final String REPORT_METHOD_IN_MATCH_AUTO_TIMEOUT = "IN_MATCH_AUTO2";
    public static final String REPORT_METHOD_IN_MATCH_AUTO_AUGMENTED = "IN_MATCH_AUTO3";

    private final String matchId;
    /**
     * Null in JSON-built objects when the key is absent.
     */
    private final FileInfo fileInfo;
    private final String reportType;
    private final String reportMethod;

    @JsonCreator
    public MatchReportRequest(
            @JsonProperty("matchId") String matchId,
            @JsonProperty("fileInfo") FileInfo fileInfo,
            @JsonProperty("reportType") String reportType,
            @JsonProperty("reportMethod") String reportMethod) {
        this.matchId = matchId;
        this.fileInfo = fileInfo;
        this.reportType = reportType;
        this.reportMethod = reportMethod;
    }

    public String getMatchId() {
        return matchId;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public String getReportType() {
        return reportType;
    }

    public String getReportMethod() {
        return reportMethod;
    }

    @Override
    public String toString() {
        return "MatchReportRequest{" +
                "matchId='" + matchId + '\'' +
                ", fileInfo=" + fileInfo +
                ", reportType='" + reportType + '\'' +
                ", reportMethod='" + reportMethod + '\'' +
                '}';
    }
}
