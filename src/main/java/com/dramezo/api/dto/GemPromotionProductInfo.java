/*
 * Immutable Jackson-bound entry for one product inside a gem promotion. It holds the gem count
 * before the discount, the discount amount, the new gem count and a button media reference. All
 * three amounts are strings, so any relation among them is neither computed nor checked here.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GemPromotionProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each argument maps to the JSON property of the same name; absent properties become null, and
     * no amount is parsed or validated.
     */
    @JsonCreator
    public GemPromotionProductInfo(@JsonProperty("productId") String productId,
            @JsonProperty("originalAmount") String originalAmount, @JsonProperty("deltaAmount") String deltaAmount,
            @JsonProperty("newAmount") String newAmount, @JsonProperty("buttonMedia") MediaInfo buttonMedia) {
        this.productId = productId;
        this.originalAmount = originalAmount;
        this.deltaAmount = deltaAmount;
        this.newAmount = newAmount;
        this.buttonMedia = buttonMedia;
    }

    /**
     * 상품 ID
     */
    private final String productId;

    /**
     * 할인 전 젬 수
     */
    private final String originalAmount;

    /**
     * 할인금액
     */
    private final String deltaAmount;

    /**
     * 새로운 젬 수
     */
    private final String newAmount;

    /**
     * 버튼 media
     */
    private final MediaInfo buttonMedia;

    public String getProductId() {
        return productId;
    }

    /**
     * Returned as the raw payload string; parse it before comparing numerically, because as text
     * "9" sorts after "10".
     */
    public String getOriginalAmount() {
        return originalAmount;
    }

    public String getDeltaAmount() {
        return deltaAmount;
    }

    /**
     * Not derived from originalAmount and deltaAmount; it is whatever value the payload carried.
     */
    public String getNewAmount() {
        return newAmount;
    }

    public MediaInfo getButtonMedia() {
        return buttonMedia;
    }

    /**
     * Amounts are printed quoted exactly as received, so "1,000" and "1000" stay distinct in logs.
     */
    @Override
    public String toString() {
        return "GemPromotionProductInfo{" +
                "productId='" + productId + '\'' +
                ", originalAmount='" + originalAmount + '\'' +
                ", deltaAmount='" + deltaAmount + '\'' +
                ", newAmount='" + newAmount + '\'' +
                ", buttonMedia=" + buttonMedia +
                '}';
    }
}
