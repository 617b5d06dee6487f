/*
 * App Store subscription product with id, type, period and an optional discount rate that is
 * dropped from JSON when null. Unlike the sibling DTOs, it is not Serializable.
 */
package com.dramezo.api.dto.ios;

import com.fasterxml.jackson.annotation.JsonInclude;

public class AppStoreSubscriptionProductInfo {

	private String productId;
	private String type;
	private String period;

	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private Integer discountRate;

	@Override
	public String toString() {
		return "AppStoreSubscriptionProductInfo{"
				+ "productId='" + productId + '\''
				+ ", type='" + type + '\''
				+ ", period='" + period + '\''
				+ ", discountRate=" + discountRate
				+ '}';
	}
}
