/*
 * Immutable per-match metrics record holding connection candidate types, chat duration, safe-match
 * moderation results, blur outcomes, first-frame timing, reconnect count and face data. Jackson
 * fills it through the annotated constructor, and three values come from short keys ("psmr",
 * "psmpv", "psmarp"). The optional fields carry @JsonInclude, so absent values are left out of
 * serialized output. The constructor stores every value exactly as passed, with no validation or
 * defaults.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public class MatchMetricsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * String codes named for blur outcomes. The two blur result fields below are plain strings, so
     * nothing here limits them to these codes.
     */
    public static final String BLUR_RESULT_BLURRED = "blur";
    public static final String BLUR_RESULT_DISMISSED = "dismissed";
    public static final String BLUR_RESULT_BLOCKED = "blocked";
    public static final String BLUR_RESULT_OPTED_OUT = "opted_out";
    public static final String BLUR_RESULT_NOT_AVAILABLE = "na";

    private final String matchUid;
    private final boolean initiator;

    /**
     * Still accepted by the constructor and returned by a deprecated getter, so payloads
     * containing iceConnectTimeMs continue to deserialize into it.
     */
    @Deprecated
    private final Long iceConnectTimeMs;

    /**
     * Primitive long: a missing chatDurationMs key becomes 0 under Jackson's defaults, which
     * cannot be told apart from a zero-length chat.
     */
    private final long chatDurationMs;
    /**
     * NON_EMPTY drops the key on output when the value is null or an empty string, not only when
     * it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final String localCandidateType;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final String remoteCandidateType;
    /**
     * Boxed, so it is null when the JSON did not include the key.
     */
    private final Boolean finisher;

    /**
     * The constructor reads this from the short JSON key "psmr".
     */
    private final ImageModerationResult peerSafeMatchResultInfo;

    /**
     * Read from "psmpv"; omitted from output when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean peerSafeMatchPotentialViolator;

    /**
     * Read from "psmarp"; omitted from output when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean peerSafeMatchAutoReportPopup;

    /**
     * The fields from here on are public as well as having getters. Being final, they are still
     * set only in the constructor.
     */
    public final String facialBlurResult;

    public final String safeMatchBlurResult;

    public final Boolean firstFrameReceived;
    /**
     * Omitted when null, so a payload can carry firstFrameReceived without any timing value.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final Integer firstFrameReceivedTimeMs;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final Boolean filterTutorialWillBeShown;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final Integer numReconnects;

    /**
     * The array reference is kept as passed, so later writes to the caller's array show up here.
     * NON_NULL drops a null array but still writes an empty one.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final Integer[] facePositions;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final Integer numRecognizedFace;

    @JsonCreator
    public MatchMetricsInfo(
            @JsonProperty("matchUid") String matchUid,
            @JsonProperty("initiator") boolean initiator,
            @JsonProperty("iceConnectTimeMs") @Deprecated Long iceConnectTimeMs,
            @JsonProperty("chatDurationMs") long chatDurationMs,
            @JsonProperty("localCandidateType") String localCandidateType,
            @JsonProperty("remoteCandidateType") String remoteCandidateType,
            @JsonProperty("finisher") Boolean finisher,
            @JsonProperty("psmr") ImageModerationResult peerSafeMatchResultInfo,
            @JsonProperty("psmpv") Boolean peerSafeMatchPotentialViolator,
            @JsonProperty("psmarp") Boolean peerSafeMatchAutoReportPopup,
            @JsonProperty("facialBlurResult") String facialBlurResult,
            @JsonProperty("safeMatchBlurResult") String safeMatchBlurResult,
            @JsonProperty("firstFrameReceived") Boolean firstFrameReceived,
            @JsonProperty("firstFrameReceivedTimeMs") Integer firstFrameReceivedTimeMs,
            @JsonProperty("filterTutorialWillBeShown") Boolean filterTutorialWillBeShown,
            @JsonProperty("numReconnects") Integer numReconnects,
            @JsonProperty("facePositions") Integer[] facePositions,
            @JsonProperty("numRecognizedFace") Integer numRecognizedFace) {
        this.matchUid = matchUid;
        this.initiator = initiator;
        this.iceConnectTimeMs = iceConnectTimeMs;
        this.chatDurationMs = chatDurationMs;
        this.localCandidateType = localCandidateType;
        this.remoteCandidateType = remoteCandidateType;
        this.finisher = finisher;
        this.peerSafeMatchResultInfo = peerSafeMatchResultInfo;
        this.peerSafeMatchPotentialViolator = peerSafeMatchPotentialViolator;
        this.peerSafeMatchAutoReportPopup = peerSafeMatchAutoReportPopup;
        this.facialBlurResult = facialBlurResult;
        this.safeMatchBlurResult = safeMatchBlurResult;
        this.firstFrameReceived = firstFrameReceived;
        this.firstFrameReceivedTimeMs = firstFrameReceivedTimeMs;
        this.filterTutorialWillBeShown = filterTutorialWillBeShown;
        this.numReconnects = numReconnects;
        this.facePositions = facePositions;
        this.numRecognizedFace = numRecognizedFace;
    }

    public String getMatchUid() {
        return matchUid;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public Boolean getFinisher() {
        return finisher;
    }

    @Deprecated
    public Long getIceConnectTimeMs() {
        return iceConnectTimeMs;
    }

    public long getChatDurationMs() {
        return chatDurationMs;
    }

    public String getLocalCandidateType() {
        return localCandidateType;
    }

    public String getRemoteCandidateType() {
        return remoteCandidateType;
    }

    public ImageModerationResult getPeerSafeMatchResultInfo() {
        return peerSafeMatchResultInfo;
    }

    public Boolean getPeerSafeMatchPotentialViolator() {
        return peerSafeMatchPotentialViolator;
    }

    public Boolean getPeerSafeMatchAutoReportPopup() {
        return peerSafeMatchAutoReportPopup;
    }

    public String getFacialBlurResult() {
        return facialBlurResult;
    }

    public String getSafeMatchBlurResult() {
        return safeMatchBlurResult;
    }

    public Boolean getFirstFrameReceived() {
        return firstFrameReceived;
    }

    public Integer getFirstFrameReceivedTimeMs() {
        return firstFrameReceivedTimeMs;
    }

    /**
     * Repeats the field's NON_NULL rule on the getter; Jackson merges the annotations of a field
     * and its getter into one property.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean getFilterTutorialWillBeShown() {
        return filterTutorialWillBeShown;
    }

    public Integer getNumReconnects() {
        return numReconnects;
    }

    public Integer[] getFacePositions() {
        return facePositions;
    }

    public Integer getNumRecognizedFace() {
        return numRecognizedFace;
    }

    /**
     * Arrays.toString prints the elements of facePositions instead of the array's identity hash,
     * and prints "null" when the array is null.
     */
    @Override
    public String toString() {
        return "MatchMetricsInfo{" +
                "matchUid='" + matchUid + '\'' +
                ", initiator=" + initiator +
                ", iceConnectTimeMs=" + iceConnectTimeMs +
                ", chatDurationMs=" + chatDurationMs +
                ", localCandidateType='" + localCandidateType + '\'' +
                ", remoteCandidateType='" + remoteCandidateType + '\'' +
                ", finisher=" + finisher +
                ", peerSafeMatchResultInfo=" + peerSafeMatchResultInfo +
                ", peerSafeMatchPotentialViolator=" + peerSafeMatchPotentialViolator +
                ", peerSafeMatchAutoReportPopup=" + peerSafeMatchAutoReportPopup +
                ", facialBlurResult='" + facialBlurResult + '\'' +
                ", safeMatchBlurResult='" + safeMatchBlurResult + '\'' +
                ", firstFrameReceived=" + firstFrameReceived +
                ", firstFrameReceivedTimeMs=" + firstFrameReceivedTimeMs +
                ", filterTutorialWillBeShown=" + filterTutorialWillBeShown +
                ", numReconnects=" + numReconnects +
                ", facePositions=" + Arrays.toString(facePositions) +
                ", numRecognizedFace=" + numRecognizedFace +
                '}';
    }
}
