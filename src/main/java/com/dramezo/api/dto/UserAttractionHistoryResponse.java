/*
 * Immutable page of AttractedUserInfo results with a hasNext flag and a cursor string, built by
 * Jackson through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class UserAttractionHistoryResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<AttractedUserInfo> list;

    /**
     * As a primitive boolean, this reads as false when the payload lacks the key.
     */
    private final boolean hasNext;

    private final String cursor;

    @JsonCreator
    public UserAttractionHistoryResponse(@JsonProperty("list") List<AttractedUserInfo> list,
                                         @JsonProperty("hasNext") boolean hasNext, @JsonProperty("cursor") String cursor) {
        this.list = list;
        this.hasNext = hasNext;
        this.cursor = cursor;
    }

    public List<AttractedUserInfo> getList() {
        return list;
    }


    /**
     * Jackson derives the property name hasNext from this getter, which matches the constructor
     * key on the way back in.
     */
    public boolean isHasNext() {
        return hasNext;
    }


    public String getCursor() {
        return cursor;
    }

}
