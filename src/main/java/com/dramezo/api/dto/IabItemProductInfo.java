/*
 * Immutable Jackson-bound pair of a product id and a type string; the two TYPE_ constants name the
 * known type values.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class IabItemProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compare getType() with these constants using equals; the field itself accepts any string.
     */
    public static final String TYPE_NICKNAME_CHANGE = "NICKNAME_CHANGE";
    public static final String TYPE_VIRTUAL_LOCATION = "VIRTUAL_LOCATION";


    private final String productId;

    private final String type;

    @JsonCreator
    public IabItemProductInfo(@JsonProperty("productId") String productId, @JsonProperty("type") String type) {
        this.productId = productId;
        this.type = type;
    }

    /**
     * There is no toString override, so logging an instance shows only the class name and hash.
     */
    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

}
