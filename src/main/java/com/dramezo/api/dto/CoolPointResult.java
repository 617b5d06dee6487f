/*
 * Two long balances read from the before and after JSON properties. The change is after minus
 * before, e.g. 120 and 150 give +30. Missing properties become 0 because the fields are
 * primitives.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Cool point balance before and after a change.
 */
public class CoolPointResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long before;
    private final long after;

    @JsonCreator
    public CoolPointResult(@JsonProperty("before") long before, @JsonProperty("after") long after) {
        this.before = before;
        this.after = after;
    }

    public long getBefore() {
        return before;
    }

    public long getAfter() {
        return after;
    }
}
