/*
 * Immutable Jackson-bound inventory entry naming an item, its category, a quantity and an optional
 * validity window, with further optional subscription and timing details. The public constants
 * hold the category, source and item id strings. Two factories build balance-only entries for gems
 * and webcoins and leave every other field null. The five fields marked NON_NULL drop out of the
 * serialized JSON when null, so a balance-only entry carries no keys for them.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

public class InventoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Category ids are plain strings compared by value, and some differ from their constant names:
	 * CATEGORY_ID_NICKNAME_CHANGE_VIP is "V_NICKNAME_CHANGE" and CATEGORY_ID_GEM is "GEMS". Use
	 * the constants rather than retyped literals.
	 */
	public static final String CATEGORY_ID_NICKNAME_CHANGE = "NICKNAME_CHANGE";

	public static final String CATEGORY_ID_NICKNAME_CHANGE_VIP = "V_NICKNAME_CHANGE";

	public static final String CATEGORY_ID_REGION_CHOICE = "REGION_CHOICE";

	public static final String CATEGORY_ID_VIRTUAL_LOCATION = "VIRTUAL_LOCATION";

	public static final String CATEGORY_ID_FILTER = "FILTER";

	public static final String CATEGORY_ID_EFFECT = "EFFECT";

	public static final String CATEGORY_ID_VIP = "VIP";

	public static final String CATEGORY_ID_SKIN = "SKIN";

	/**
	 * Acticon.
	 */
	public static final String CATEGORY_ID_ACTICON = "ACTICON";

	/**
	 * The HF_ group repeats EFFECT, SKIN and ACTICON and adds a makeup category, each under its
	 * own string. An HF_ item therefore never equals the plain category of the same kind.
	 */
	public static final String CATEGORY_ID_HF_EFFECT = "HF_EFFECT";

	public static final String CATEGORY_ID_HF_SKIN = "HF_SKIN";

	public static final String CATEGORY_ID_HF_MAKEUP = "HF_MAKEUP";

	public static final String CATEGORY_ID_HF_ACTICON = "HF_ACTICON";

    /**
     * Gems.
     */
    public static final String CATEGORY_ID_GEM = "GEMS";
    
    /**
     * Webcoins.
     */
    public static final String CATEGORY_ID_WEBCOIN = "WEBCOINS";

	/**
	 * "GEM_SUB_PR" does not start with "GEMS", so a prefix test against CATEGORY_ID_GEM does not
	 * catch it.
	 */
	public static final String CATEGORY_ID_GEM_SUBSCRIPTION = "GEM_SUB_PR";

	/**
	 * Subscription payment via App Store.
	 */
	public static final String SOURCE_APP_STORE_SUBSCRIPTION = "APP_STORE_SUBSCRIPTION";

	/**
	 * Subscription payment via Google Play.
	 */
	public static final String SOURCE_GOOGLE_PLAY_SUBSCRIPTION = "GOOGLE_PLAY_SUBSCRIPTION";

	/**
	 * Item ids used by the two factories below, paired with CATEGORY_ID_GEM and
	 * CATEGORY_ID_WEBCOIN respectively.
	 */
	public static final String ITEM_ID_GEM = "ITEM_ID_GEM";

	public static final String ITEM_ID_WEBCOIN = "ITEM_ID_WEBCOIN";

	private final String itemId;

	private final String categoryId;

	/**
	 * Boxed so an entry can have no quantity at all; both factories always set it.
	 */
	private final Long quantity;

	private final Date dateValidFrom;

	private final Date dateValidUntil;

	/**
	 * NON_NULL omits this key from serialized JSON when the value is null. The fields above have
	 * no such annotation, so under default settings they appear even when null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Long remainingTimeSeconds;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final String itemSource;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Boolean autoRenewing;
	
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Long timeToNextPeriodicRewardGrantSeconds;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Long savedConsumptionMins;

    @JsonCreator
    public InventoryItem(
            @JsonProperty("itemId") String itemId,
            @JsonProperty("categoryId") String categoryId,
            @JsonProperty("quantity") Long quantity,
            @JsonProperty("dateValidFrom") Date dateValidFrom,
            @JsonProperty("dateValidUntil") Date dateValidUntil,
            @JsonProperty("remainingTimeSeconds") Long remainingTimeSeconds,
            @JsonProperty("itemSource") String itemSource,
            @JsonProperty("autoRenewing") Boolean autoRenewing,
            @JsonProperty("timeToNextPeriodicRewardGrantSeconds") Long timeToNextPeriodicRewardGrantSeconds,
            @JsonProperty("savedConsumptionMins") Long savedConsumptionMins) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.quantity = quantity;
        this.dateValidFrom = dateValidFrom;
        this.dateValidUntil = dateValidUntil;
        this.remainingTimeSeconds = remainingTimeSeconds;
        this.itemSource = itemSource;
        this.autoRenewing = autoRenewing;
        this.timeToNextPeriodicRewardGrantSeconds = timeToNextPeriodicRewardGrantSeconds;
        this.savedConsumptionMins = savedConsumptionMins;
    }

	/**
	 * Autoboxes quantity into the Long field and nulls the seven remaining fields. For example,
	 * newGemInventoryItem(5) yields itemId "ITEM_ID_GEM", category "GEMS", quantity 5 and no
	 * dates.
	 */
	public static InventoryItem newGemInventoryItem(long quantity) {
		return new InventoryItem(ITEM_ID_GEM, InventoryItem.CATEGORY_ID_GEM, quantity, null, null, null, null, null, null, null);
	}
	
	/**
	 * Same shape as the gem factory, but with the webcoin item id and the category "WEBCOINS".
	 */
	public static InventoryItem newWebCoinInventoryItem(long quantity) {
		return new InventoryItem(ITEM_ID_WEBCOIN, InventoryItem.CATEGORY_ID_WEBCOIN, quantity, null, null, null, null, null, null, null);
	}
	
	public String getItemId() {
		return itemId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public Long getQuantity() {
		return quantity;
	}

	public Date getDateValidFrom() {
		return dateValidFrom;
	}

	public Date getDateValidUntil() {
		return dateValidUntil;
	}

	public Long getRemainingTimeSeconds() {
		return remainingTimeSeconds;
	}

	public String getItemSource() {
		return itemSource;
	}

	public Boolean getAutoRenewing() {
		return autoRenewing;
	}
	
	public Long getTimeToNextPeriodicRewardGrantSeconds() {
		return timeToNextPeriodicRewardGrantSeconds;
	}

	public Long getSavedConsumptionMins() {
		return savedConsumptionMins;
	}

	@Override
    public String toString() {
        return "InventoryItem{" +
                "itemId='" + itemId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", quantity=" + quantity +
                ", dateValidFrom=" + dateValidFrom +
                ", dateValidUntil=" + dateValidUntil +
                ", remainingTimeSeconds=" + remainingTimeSeconds +
                ", itemSource='" + itemSource + '\'' +
                ", autoRenewing=" + autoRenewing +
                ", timeToNextPeriodicRewardGrantSeconds=" + timeToNextPeriodicRewardGrantSeconds +
                ", savedConsumptionMins=" + savedConsumptionMins+
                '}';
    }
}
