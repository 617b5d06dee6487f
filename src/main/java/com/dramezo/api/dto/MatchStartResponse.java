/*
 * Immutable response carrying the inventory items updated when a match starts; Jackson creates it
 * through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MatchStartResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as the given list reference. A JSON payload without updatedItems leaves it null.
     */
    private final List<InventoryItem> updatedItems;

    @JsonCreator
    public MatchStartResponse(
            @JsonProperty("updatedItems") List<InventoryItem> updatedItems) {
        this.updatedItems = updatedItems;
    }

    public List<InventoryItem> getUpdatedItems() {
        return updatedItems;
    }

    @Override
    public String toString() {
        return "MatchStartResponse{" +
                "updatedItems=" + updatedItems +
                '}';
    }
}
