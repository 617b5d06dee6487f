/*
 * Immutable request naming a match, a product and a serial number, read from JSON by Jackson
 * through the annotated constructor and exposed through plain getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SendGiftRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String matchId;
    private final String productId;
    /**
     * This is a primitive long, so when the JSON omits serialNo, Jackson passes 0 instead of null,
     * and a missing value cannot be told apart from an explicit zero.
     */
    private final long serialNo;

    @JsonCreator
    public SendGiftRequest(@JsonProperty("matchId") String matchId, @JsonProperty("productId") String productId,
                           @JsonProperty("serialNo") long serialNo) {
        super();
        this.matchId = matchId;
        this.productId = productId;
        this.serialNo = serialNo;
    }


    public String getMatchId() {
        return matchId;
    }
    
    
    public String getProductId() {
        return productId;
    }


    public long getSerialNo() {
        return serialNo;
    }


    @Override
    public String toString() {
        return "SendGiftRequest{" +
               "matchId='" + matchId + '\'' +
               ", productId='" + productId + '\'' +
               ", serialNo=" + serialNo +
               '}';
    }
}
