/*
 * One page of rating history: a list of RatingUserInfo entries together with a hasNext flag and a
 * cursor string. It is built by Jackson through the annotated constructor and read through
 * getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RatingHistoryResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * hasNext is a primitive boolean, so a missing key reads as false. The list and the cursor are
     * stored by reference and stay null when absent.
     */
    @JsonCreator
    public RatingHistoryResponse(
            @JsonProperty("list") List<RatingUserInfo> list,
            @JsonProperty("hasNext") boolean hasNext,
            @JsonProperty("cursor") String cursor) {
        this.list = list;
        this.hasNext = hasNext;
        this.cursor = cursor;
    }

    private final List<RatingUserInfo> list;
    private final boolean hasNext;
    private final String cursor;

    public List<RatingUserInfo> getList() {
        return list;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public String getCursor() {
        return cursor;
    }
}
