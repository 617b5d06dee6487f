/*
 * Immutable Jackson-bound gift product: an id, a type string, a gem price and a cool point value.
 * The two THUMBS_UP constants name the known types, but the type field accepts any string.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GiftInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_THUMBS_UP_30X = "THUMBS_UP_30X";

    public static final String TYPE_THUMBS_UP_100X = "THUMBS_UP_100X";

    private final String productId;

    private final String type;

    /**
     * gemPrice and coolPoint are Long wrappers, so either is null when the payload omits it;
     * unboxing a null Long throws NullPointerException.
     */
    private final Long gemPrice;

    private final Long coolPoint;

    @JsonCreator
    public GiftInfo(@JsonProperty("productId") String productId, @JsonProperty("type") String type,
                    @JsonProperty("gemPrice") Long gemPrice, @JsonProperty("coolPoint") Long coolPoint) {
        this.productId = productId;
        this.type = type;
        this.gemPrice = gemPrice;
        this.coolPoint = coolPoint;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Compare the result with the TYPE_ constants using equals rather than ==.
     */
    public String getType() {
        return type;
    }

    public Long getGemPrice() {
        return gemPrice;
    }

    public Long getCoolPoint() {
        return coolPoint;
    }

    /**
     * Numeric fields print unquoted, and as "null" when absent.
     */
    @Override
    public String toString() {
        return "GiftInfo{" +
                "productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", gemPrice=" + gemPrice +
                ", coolPoint=" + coolPoint +
                '}';
    }
}
