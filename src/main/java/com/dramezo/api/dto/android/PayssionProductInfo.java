/*
 * Immutable Payssion product offer built by Jackson. It holds a product id, amount and currency as
 * strings, old and new descriptions, an icon id, and an optional overlay icon and badge that are
 * omitted from JSON when null. No getters are declared, so the class itself reads its state only
 * in toString.
 */
package com.dramezo.api.dto.android;

import com.dramezo.api.dto.MediaInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PayssionProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String productId;
	/**
	 * The amount is stored exactly as received, as text, with no parsing, rounding or check
	 * against the currency.
	 */
	private final String amount;
	private final String currency;
	private final String oldDescription;
	private final String newDescription;
	private final String iconId;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final String overlayIconId;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final MediaInfo badgeInfo;

    @JsonCreator
	public PayssionProductInfo(
        	@JsonProperty("productId") String productId,
        	@JsonProperty("amount") String amount,
        	@JsonProperty("currency") String currency,
        	@JsonProperty("oldDescription") String oldDescription,
        	@JsonProperty("newDescription") String newDescription,
        	@JsonProperty("iconId") String iconId,
        	@JsonProperty("overlayIconId") String overlayIconId,
			@JsonProperty("badgeInfo") MediaInfo badgeInfo) {

    	this.productId = productId;
    	this.amount = amount;
    	this.currency = currency;
    	this.oldDescription = oldDescription;
    	this.newDescription = newDescription;
    	this.iconId = iconId;
		this.overlayIconId = overlayIconId;
		this.badgeInfo = badgeInfo;
    }

	@Override
	public String toString() {
		// badgeInfo is printed inside single quotes like the strings, using MediaInfo's toString;
		// null fields print as null.
		return "PayssionProductInfo{" +
				"productId='" + productId + '\'' +
				", amount='" + amount + '\'' +
				", currency='" + currency + '\'' +
				", oldDescription='" + oldDescription + '\'' +
				", newDescription='" + newDescription + '\'' +
				", iconId='" + iconId + '\'' +
				", overlayIconId='" + overlayIconId + '\'' +
				", badgeInfo='" + badgeInfo + '\'' +
				'}';
	}
}
