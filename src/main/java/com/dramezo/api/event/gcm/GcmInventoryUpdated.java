package com.dramezo.api.event.gcm;

import com.dramezo.api.dto.InventoryItem;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Represents an update of inventory (e.g. gem/ticket amount for a user)
 *
 */
public class GcmInventoryUpdated extends GcmEvent {

	private static final long serialVersionUID = 1L;
	
	/** Reason for the inventory update */
	public static final String REASON_TAPJOY_DEPOSIT = "TAPJOY_DEPOSIT";
	
	/** ID of the user whose inventory has been updated. */
	private final String userId;
	
	/** Reason for the inventory update */
	private final String reason;
	
	/** Change in the number of gems. */
	private final Long gemDelta;
	
	/** Currently owned items of the user. */
	private final InventoryItem[] items;

	/**
	 * gemDelta is a Long and may be null. items keeps the same array that was passed in, not a
	 * copy.
	 */
	@JsonCreator
	public GcmInventoryUpdated(@JsonProperty("userId") String userId, @JsonProperty("reason") String reason,
			@JsonProperty("gemDelta") Long gemDelta, @JsonProperty("items") InventoryItem[] items) {
		this.userId = userId;
		this.reason = reason;
		this.gemDelta = gemDelta;
		this.items = items;
	}

	public String getUserId() {
		return userId;
	}

	public String getReason() {
		return reason;
	}

	public Long getGemDelta() {
		return gemDelta;
	}

	/**
	 * This returns the stored array, so changes made by the caller are also seen through this
	 * event.
	 */
	public InventoryItem[] getItems() {
		return items;
	}

	@Override
	public String getType() {
		return GcmInventoryUpdated.class.getSimpleName();
	}

	@Override
	public String toString() {
		// userId is left out of this string. super.toString() adds Object's class name and hash
		// code.
		return "GcmInventoryUpdated{" +
				"reason='" + reason + '\'' +
				", gemDelta=" + gemDelta +
				", items=" + Arrays.toString(items) +
				"} " + super.toString();
	}
}
