/*
 * Immutable response pairing a list of InventoryItem entries with a cool point value before and
 * after, built by Jackson through the annotated constructor and read back through plain getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SendGiftResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The list reference is stored as given, with no copy and no null check, so this object and
     * whoever built it share the same list.
     */
    private final List<InventoryItem> updatedItems;
    /**
     * Both cool point values are primitive longs, so a key missing from the JSON reads as 0.
     */
    private final long beforeCoolPoint;
    private final long afterCoolPoint;

    @JsonCreator
    public SendGiftResponse(@JsonProperty("updatedItems") List<InventoryItem> updatedItems,
                            @JsonProperty("beforeCoolPoint") long beforeCoolPoint,
                            @JsonProperty("afterCoolPoint") long afterCoolPoint) {
        super();
        this.updatedItems = updatedItems;
        this.beforeCoolPoint = beforeCoolPoint;
        this.afterCoolPoint = afterCoolPoint;
    }


    public List<InventoryItem> getUpdatedItems() {
        return updatedItems;
    }
    
    
    public long getBeforeCoolPoint() {
        return beforeCoolPoint;
    }
    
    
    public long getAfterCoolPoint() {
        return afterCoolPoint;
    }


    @Override
    public String toString() {
        return "SendGiftResponse{" +
               "updatedItems=" + updatedItems +
               ", beforeCoolPoint=" + beforeCoolPoint +
               ", afterCoolPoint=" + afterCoolPoint +
               '}';
    }
}
