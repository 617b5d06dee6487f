/*
 * Immutable result returned after a purchase, built by Jackson from queryInventoryItems,
 * inventoryItems and popups. The two lists are left out of the output JSON when null, and getters
 * hand back the stored references.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class PurchaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists are assigned directly with no copy. Later changes to the list the caller passed
     * in therefore show through the getters.
     */
    @JsonCreator
    public PurchaseResponse(
            @JsonProperty("queryInventoryItems") boolean queryInventoryItems,
            @JsonProperty("inventoryItems") List<InventoryItem> inventoryItems,
            @JsonProperty("popups") List<Popup> popups) {
        this.queryInventoryItems = queryInventoryItems;
        this.inventoryItems = inventoryItems;
        this.popups = popups;
    }

    /**
     * This is a primitive boolean, so an absent JSON key yields false.
     */
    private final boolean queryInventoryItems;

    /**
     * NON_NULL drops only null. An empty list is still written as [].
     */
    @JsonInclude(Include.NON_NULL)
    private final List<InventoryItem> inventoryItems;

    @JsonInclude(Include.NON_NULL)
    private final List<Popup> popups;

    public boolean isQueryInventoryItems() {
        return queryInventoryItems;
    }

    public List<InventoryItem> getInventoryItems() {
        return inventoryItems;
    }

    public List<Popup> getPopups() {
        return popups;
    }

    /**
     * Only the two lists are printed; queryInventoryItems does not appear in this text.
     */
    @Override
    public String toString() {
        return "PurchaseResponse{" +
                "inventoryItems=" + inventoryItems +
                ", popups=" + popups +
                '}';
    }
}
