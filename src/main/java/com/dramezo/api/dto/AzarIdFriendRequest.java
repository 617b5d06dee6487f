/*
 * Request body that holds only azarId, which Jackson reads from the JSON property of the same
 * name. Nothing else identifies the target user.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Friend request addressed by azarId.
 */
public class AzarIdFriendRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String azarId;

    @JsonCreator
    public AzarIdFriendRequest(@JsonProperty("azarId") String azarId) {
        this.azarId = azarId;
    }

    public String getAzarId() {
        return azarId;
    }
}
