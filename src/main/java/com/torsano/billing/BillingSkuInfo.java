/*
 * Parses one product-details JSON string once in the constructor into final fields and keeps the
 * raw string for toString. Malformed JSON throws JSONException from the constructor. Missing keys
 * give empty strings through optString, or 0 for the micros amount through optLong.
 */
package com.torsano.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one Google Play product as the billing service returns them (the JSON of a
 * getSkuDetails response item), kept together with the item type ("inapp" or "subs").
 */
public class BillingSkuInfo {

    /**
     * itemType is what the caller passes in, while type is read from the JSON, so the two can
     * differ.
     */
    private final String itemType;
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;
    private final String json;

    public BillingSkuInfo(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        // The price in millionths of the currency unit, so 1990000 means 1.99; price holds the
        // same amount as a formatted string.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BillingSkuInfo:" + json;
    }
}
