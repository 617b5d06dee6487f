/*
 * Request body holding the matchId of the current match, so the peer is identified through the
 * match rather than by a user id. Jackson reads it from the matchId property.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Friend request sent to the peer of the current match.
 */
public class InMatchFriendRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String matchId;

    @JsonCreator
    public InMatchFriendRequest(@JsonProperty("matchId") String matchId) {
        this.matchId = matchId;
    }

    public String getMatchId() {
        return matchId;
    }
}
