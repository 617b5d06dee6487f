/*
 * Describes one subscription product: its id, type, billing period, price text, discount, gem
 * amounts and billing SKU details. Only four values have getters, while toString prints every
 * field.
 */
package com.torsano.model;

import com.torsano.billing.BillingSkuInfo;

public class SubscriptionItemInfo {

    public enum PeriodUnit {DAY, WEEK, MONTH, YEAR}

    private String productId;
    private String type;
    private int period;
    private PeriodUnit periodUnit;
    private String price;
    /**
     * Boxed, so a missing value stays null and toString prints "null".
     */
    private Integer discountRate;
    private Long totalGemsAmount;
    private Long instantGemsAmount;
    private Long periodicGemsAmount;
    private BillingSkuInfo skuDetails;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public Long getTotalGemsAmount() {
        return totalGemsAmount;
    }

    public Long getPeriodicGemsAmount() {
        return periodicGemsAmount;
    }

    @Override
    public String toString() {
        return "SubscriptionItemInfo{" +
                "productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", period=" + period +
                ", periodUnit=" + periodUnit +
                ", price='" + price + '\'' +
                ", discountRate=" + discountRate +
                ", totalGemsAmount=" + totalGemsAmount +
                ", instantGemsAmount=" + instantGemsAmount +
                ", periodicGemsAmount=" + periodicGemsAmount +
                ", skuDetails=" + skuDetails +
                '}';
    }
}
