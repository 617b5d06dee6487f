/*
 * Immutable request naming a match to abort, plus a skipIntended flag. Jackson fills it through
 * the annotated constructor, and plain getters read it back.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MatchAbortionRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String matchId;
    /**
     * Boxed Boolean, so callers see three states: true, false, or null when the JSON omitted the
     * key.
     */
    private final Boolean skipIntended;

    @JsonCreator
    public MatchAbortionRequest(
            @JsonProperty("matchId") String matchId,
            @JsonProperty("skipIntended") Boolean skipIntended) {
        this.matchId = matchId;
        this.skipIntended = skipIntended;
    }

    public String getMatchId() {
        return matchId;
    }

    public Boolean getSkipIntended() {
        return skipIntended;
    }

    @Override
    public String toString() {
        return "MatchAbortionRequest{" +
                "matchId='" + matchId + "'" +
                "skipIntended='" + skipIntended + "'" +
                '}';
    }
}
