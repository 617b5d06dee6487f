/*
 * Carries a subscription's periodic gem grant as an immutable value. Jackson builds it through the
 * annotated constructor, and GooglePlaySubscriptionProductInfo nests it. The interval and gem
 * amount are dropped from serialized output when null, while the type is always written.
 */
package com.dramezo.api.dto.android;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GooglePlayPeriodicRewardGrant implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String periodicRewardGrantType;
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final String periodicRewardGrantInterval;
	/**
	 * Long rather than long, so an absent amount stays null and is omitted instead of turning into
	 * 0.
	 */
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private final Long periodicRewardGrantGemAmount;

	@JsonCreator
    public GooglePlayPeriodicRewardGrant(
            @JsonProperty("periodicRewardGrantType") String periodicRewardGrantType,
			@JsonProperty("periodicRewardGrantInterval") String periodicRewardGrantInterval,
            @JsonProperty("periodicRewardGrantGemAmount") Long periodicRewardGrantGemAmount) {
    	this.periodicRewardGrantType = periodicRewardGrantType;
		this.periodicRewardGrantInterval = periodicRewardGrantInterval;
    	this.periodicRewardGrantGemAmount = periodicRewardGrantGemAmount;
    }

    @Override
	public String toString() {
		return "GooglePlayPeriodicRewardGrant{" +
				"periodicRewardGrantType='" + periodicRewardGrantType + '\'' +
				", periodicRewardGrantInterval='" + periodicRewardGrantInterval + '\'' +
				", periodicRewardGrantGemAmount=" + periodicRewardGrantGemAmount +
				'}';
	}
}
