/*
 * Immutable result of an unblock call. It holds a single boxed friendId, which stays null when the
 * JSON omits that key.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UnblockResult {

    private final Long friendId;

    @JsonCreator
    public UnblockResult(
            @JsonProperty("friendId") Long friendId)
    {
        this.friendId = friendId;
    }

    public Long getFriendId() {
        return friendId;
    }
}
