/*
 * Immutable Google Play subscription offer passed through Jackson. It holds the product id, type,
 * period, an optional discount rate, a Popup, a nested GooglePlayPeriodicRewardGrant, and total
 * and instant gem counts. Only discountRate has a NON_NULL rule, so the other fields appear in
 * JSON even when null. No getters are declared, and the class itself reads its state back only in
 * toString.
 */
package com.dramezo.api.dto.android;

import com.dramezo.api.dto.Popup;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GooglePlaySubscriptionProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String productId;
	private final String type;
	private final String period;
	/**
	 * Integer rather than int, so a missing rate stays null and is left out of output rather than
	 * written as 0.
	 */
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final Integer discountRate;
	private final Popup popup;
	private final GooglePlayPeriodicRewardGrant periodicRewardGrant;
	private final Long totalGemsAmount;
	private final Long instantGemsAmount;

	@JsonCreator
	public GooglePlaySubscriptionProductInfo(
			@JsonProperty("productId") String productId,
			@JsonProperty("type") String type,
			@JsonProperty("period") String period,
			@JsonProperty("discountRate") Integer discountRate,
			@JsonProperty("popup") Popup popup,
            @JsonProperty("periodicRewardGrant") GooglePlayPeriodicRewardGrant periodicRewardGrant,
			@JsonProperty("totalGemsAmount") Long totalGemsAmount,
			@JsonProperty("instantGemsAmount") Long instantGemsAmount) {

		this.productId = productId;
		this.type = type;
		this.period = period;
		this.discountRate = discountRate;
		this.popup = popup;
		this.periodicRewardGrant = periodicRewardGrant;
		this.totalGemsAmount = totalGemsAmount;
		this.instantGemsAmount = instantGemsAmount;
	}

	@Override
	public String toString() {
		// Nested objects print with their own toString, so periodicRewardGrant appears as
		// GooglePlayPeriodicRewardGrant{...} inside this text.
		return "GooglePlaySubscriptionProductInfo{" +
				"productId='" + productId + '\'' +
				", type='" + type + '\'' +
				", period='" + period + '\'' +
				", discountRate=" + discountRate +
				", popup=" + popup +
				", periodicRewardGrant=" + periodicRewardGrant +
				", totalGemsAmount=" + totalGemsAmount +
				", instantGemsAmount=" + instantGemsAmount +
				'}';
	}
}
