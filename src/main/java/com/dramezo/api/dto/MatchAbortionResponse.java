/*
 * Immutable response returning the inventory items changed by aborting a match; Jackson
 * deserializes it through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MatchAbortionResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stores the list reference as given, without a copy. A JSON payload without updatedItems
     * leaves it null rather than empty.
     */
    private final List<InventoryItem> updatedItems;

    @JsonCreator
    public MatchAbortionResponse(
            @JsonProperty("updatedItems") List<InventoryItem> updatedItems) {
        this.updatedItems = updatedItems;
    }

    public List<InventoryItem> getUpdatedItems() {
        return updatedItems;
    }

    @Override
    public String toString() {
        return "MatchAbortionResponse{" +
                "updatedItems=" + updatedItems +
                '}';
    }
}
