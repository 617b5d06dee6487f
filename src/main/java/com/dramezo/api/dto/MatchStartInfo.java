/*
 * Immutable record of a match start holding the match id and two int timings, iceConnectTimeMs and
 * acceptTimeMs. Jackson builds it through the annotated constructor, and the getters return each
 * value unchanged.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MatchStartInfo implements Serializable {

    /**
     * Public -1 marker kept next to the int timings. As ints they cannot be null, and a missing
     * JSON key yields 0, not this value.
     */
    public static final int NOT_AVAILABLE = -1;

    private static final long serialVersionUID = 1L;

    private final String matchId;

    private final int iceConnectTimeMs;

    private final int acceptTimeMs;

    @JsonCreator
    public MatchStartInfo(
            @JsonProperty("matchId") String matchId,
            @JsonProperty("iceConnectTimeMs") int iceConnectTimeMs,
            @JsonProperty("acceptTimeMs") int acceptTimeMs) {
        this.matchId = matchId;
        this.iceConnectTimeMs = iceConnectTimeMs;
        this.acceptTimeMs = acceptTimeMs;
    }

    public String getMatchId() {
        return matchId;
    }

    public int getIceConnectTimeMs() {
        return iceConnectTimeMs;
    }

    public int getAcceptTimeMs() {
        return acceptTimeMs;
    }

    @Override
    public String toString() {
        return "PeerConnectionResult{" +
                "matchId='" + matchId + '\'' +
                ", iceConnectTimeMs=" + iceConnectTimeMs +
                ", acceptTimeMs=" + acceptTimeMs +
                '}';
    }
}
