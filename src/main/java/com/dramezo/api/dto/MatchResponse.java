/*
 * Immutable response to a match request carrying signaling details, the inventory items changed by
 * it, optional timeouts in seconds, a flag asking for match metrics, and a request id. Jackson
 * creates it through the annotated constructor. The NON_NULL fields are left out of serialized
 * output when unset, so readers must treat each of them as possibly null.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public class MatchResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Deprecated but still read and written, so payloads with or without matchId both deserialize;
     * without it, the getter returns null.
     */
    @Deprecated
    private final String matchId;

    private final SignalingInfo signalingInfo;

    /**
     * The array is kept by reference as passed, and toString prints its elements through
     * Arrays.toString.
     */
    private final InventoryItem[] updatedItems;

    /**
     * Boxed, so null means no timeout was sent; the key is omitted from output in that case.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Integer matchTimeoutSeconds;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Integer iceConnectionTimeoutSeconds;

    /**
     * Boxed, three-state flag. Since it is omitted when null, a consumer reading it back must
     * handle a missing key as well as true and false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean shouldReportMatchMetrics;

    private final String requestId;

    @JsonCreator
    public MatchResponse(
            @JsonProperty("matchId") @Deprecated String matchId,
            @JsonProperty("signalingInfo") SignalingInfo signalingInfo,
            @JsonProperty("updatedItems") InventoryItem[] updatedItems,
            @JsonProperty("matchTimeoutSeconds") Integer matchTimeoutSeconds,
            @JsonProperty("iceConnectionTimeoutSeconds") Integer iceConnectionTimeoutSeconds,
            @JsonProperty("shouldReportMatchMetrics") Boolean shouldReportMatchMetrics,
            @JsonProperty("requestId") String requestId) {
        this.matchId = matchId;
        this.signalingInfo = signalingInfo;
        this.updatedItems = updatedItems;
        this.matchTimeoutSeconds = matchTimeoutSeconds;
        this.iceConnectionTimeoutSeconds = iceConnectionTimeoutSeconds;
        this.shouldReportMatchMetrics = shouldReportMatchMetrics;
        this.requestId = requestId;
    }

    @Deprecated
    public String getMatchId() {
        return matchId;
    }

    public SignalingInfo getSignalingInfo() {
        return signalingInfo;
    }

    public InventoryItem[] getUpdatedItems() {
        return updatedItems;
    }

    public Integer getMatchTimeoutSeconds() {
        return matchTimeoutSeconds;
    }

    public Integer getIceConnectionTimeoutSeconds() {
        return iceConnectionTimeoutSeconds;
    }

    public Boolean getShouldReportMatchMetrics() {
        return shouldReportMatchMetrics;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "MatchResponse{" +
                "matchId='" + matchId + '\'' +
                ", signalingInfo=" + signalingInfo +
                ", updatedItems=" + Arrays.toString(updatedItems) +
                ", matchTimeoutSeconds=" + matchTimeoutSeconds +
                ", iceConnectionTimeoutSeconds=" + iceConnectionTimeoutSeconds +
                ", shouldReportMatchMetrics=" + shouldReportMatchMetrics +
                ", requestId=" + requestId +
                '}';
    }
}
