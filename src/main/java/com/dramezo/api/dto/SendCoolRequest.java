/*
 * Request body with one matchId, read by Jackson from the property of the same name. It is built
 * the same way as InMatchFriendRequest but is a separate type.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Request tied to a match id.
 */
public class SendCoolRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String matchId;

    @JsonCreator
    public SendCoolRequest(@JsonProperty("matchId") String matchId) {
        this.matchId = matchId;
    }

    public String getMatchId() {
        return matchId;
    }
}
