/*
 * Immutable pair of a matchId and a ratingType string, built by Jackson through the annotated
 * constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RatingRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both values are stored unchecked. ratingType is a free-form String here and is not compared
     * against any fixed set of values in this class.
     */
    @JsonCreator
    public RatingRequest(
            @JsonProperty("matchId") String matchId,
            @JsonProperty("ratingType") String ratingType) {
        this.matchId = matchId;
        this.ratingType = ratingType;
    }

    private final String matchId;
    private final String ratingType;

    public String getMatchId() {
        return matchId;
    }

    public String getRatingType() {
        return ratingType;
    }

    /**
     * Both fields are printed unquoted, so a null value shows as null.
     */
    @Override
    public String toString() {
        return "RatingRequest [matchId=" + matchId + ", ratingType=" + ratingType + "]";
    }
}
