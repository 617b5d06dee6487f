/*
 * Immutable request naming a match and an optional freeQuotaOnly flag, built by Jackson through
 * the annotated constructor and read back through plain getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TimeMachineFriendRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String matchId;

    /**
     * As a wrapper Boolean, this can hold three states: true, false, or null when the key is
     * absent. No default is applied here, so readers must handle null.
     */
    private final Boolean freeQuotaOnly;

    @JsonCreator
    public TimeMachineFriendRequest(@JsonProperty("matchId") String matchId,
                                    @JsonProperty("freeQuotaOnly") Boolean freeQuotaOnly) {
        super();
        this.matchId = matchId;
        this.freeQuotaOnly = freeQuotaOnly;
    }

    public String getMatchId() {
        return matchId;
    }

    public Boolean getFreeQuotaOnly() {
        return freeQuotaOnly;
    }

    @Override
    public String toString() {
        return "TimeMachineFriendRequest{" +
               "matchId='" + matchId + '\'' +
               ", freeQuotaOnly=" + freeQuotaOnly +
               '}';
    }
}
