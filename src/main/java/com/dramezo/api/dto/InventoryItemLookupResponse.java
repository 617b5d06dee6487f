/*
 * Lookup result built by Jackson: a found flag and the matching InventoryItem, both stored as
 * given. Nothing here ties the item's presence to the flag.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class InventoryItemLookupResponse {
	
	private final boolean found;
	private final InventoryItem inventoryItem;
	
	@JsonCreator
	public InventoryItemLookupResponse(@JsonProperty(value = "found") boolean found,
			@JsonProperty(value = "inventoryItem") InventoryItem inventoryItem) {
		this.found = found;
		this.inventoryItem = inventoryItem;
	}

	public boolean isFound() {
		return found;
	}

	public InventoryItem getInventoryItem() {
		return inventoryItem;
	}

}
