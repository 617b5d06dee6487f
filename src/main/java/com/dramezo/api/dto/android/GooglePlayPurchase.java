/*
 * Immutable value that Jackson builds from four JSON properties through the annotated constructor
 * and writes back through the getters under the same names, so a round trip keeps every field.
 * Price and currency code stay strings exactly as received, and nothing here parses, checks or
 * rejects null values.
 */
package com.dramezo.api.dto.android;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A Google Play purchase as sent to the server: the purchase data JSON, its signature, the price
 * and the currency code.
 */
public class GooglePlayPurchase implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String originalDataJson;
    private final String dataSignature;
    private final String price;
    private final String currencyCode;

    @JsonCreator
    public GooglePlayPurchase(
            @JsonProperty("originalDataJson") String originalDataJson,
            @JsonProperty("dataSignature") String dataSignature,
            @JsonProperty("price") String price,
            @JsonProperty("currencyCode") String currencyCode) {
        this.originalDataJson = originalDataJson;
        this.dataSignature = dataSignature;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public String getOriginalDataJson() {
        return originalDataJson;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
