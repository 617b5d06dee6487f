/*
 * Immutable description of one Google Play product as shown to clients, filled by Jackson from the
 * annotated constructor and read back through getters. The overlay icon, gem amount and badge are
 * left out of JSON when null; selected is a primitive, so it is always present. toString prints
 * every field, including gemAmount, which has no getter.
 */
package com.dramezo.api.dto.android;

import com.dramezo.api.dto.MediaInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GooglePlayProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String productIds;
	private final String oldDescription;
	private final String newDescription;
	private final boolean selected;
	private final String iconId;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final String overlayIconId;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final Long gemAmount;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final MediaInfo badgeInfo;
	
    /**
     * With Jackson's default settings a missing selected becomes false and missing object
     * properties become null; no argument is checked.
     */
    @JsonCreator
	public GooglePlayProductInfo(
        	@JsonProperty("productIds") String productIds,
        	@JsonProperty("oldDescription") String oldDescription,
        	@JsonProperty("newDescription") String newDescription,
        	@JsonProperty("selected") boolean selected,
        	@JsonProperty("iconId") String iconId,
        	@JsonProperty("overlayIconId") String overlayIconId,
        	@JsonProperty("gemAmount") Long gemAmount,
    		@JsonProperty("badgeInfo") MediaInfo badgeInfo) {

    	this.productIds = productIds;
    	this.oldDescription = oldDescription;
    	this.newDescription = newDescription;
    	this.selected = selected;
    	this.iconId = iconId;
    	this.overlayIconId = overlayIconId;
    	this.gemAmount = gemAmount;
		this.badgeInfo = badgeInfo;
    }

	public String getProductIds() {
		return productIds;
	}

	public String getOldDescription() {
		return oldDescription;
	}

	public String getNewDescription() {
		return newDescription;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getIconId() {
		return iconId;
	}

	public String getOverlayIconId() {
		return overlayIconId;
	}

	public MediaInfo getBadgeInfo() {
		return badgeInfo;
	}

	@Override
	public String toString() {
		// String values are wrapped in single quotes, so a null field prints as 'null' and looks
		// the same as the text null. badgeInfo is quoted too and uses MediaInfo's own toString.
		return "GooglePlayProductInfo{" +
				"productIds='" + productIds + '\'' +
				", oldDescription='" + oldDescription + '\'' +
				", newDescription='" + newDescription + '\'' +
				", selected=" + selected +
				", iconId='" + iconId + '\'' +
				", overlayIconId='" + overlayIconId + '\'' +
				", gemAmount=" + gemAmount +
				", badgeInfo='" + badgeInfo + '\'' +
				'}';
	}
}
