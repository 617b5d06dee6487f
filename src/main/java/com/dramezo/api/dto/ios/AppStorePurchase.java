/*
 * Records one App Store purchase: transaction id, price, currency code and country code, all kept
 * as strings. toString ends with a fixed appStoreReceipt=(omitted) marker rather than any field
 * value.
 */
package com.dramezo.api.dto.ios;

import java.io.Serializable;

public class AppStorePurchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String transactionId;
    private String price;
    private String currencyCode;
    private String countryCode;

    @Override
    public String toString() {
        return "AppStorePurchase [transactionId=" + transactionId +
                ", price=" + price +
                ", currencyCode=" + currencyCode +
                ", countryCode=" + countryCode +
                ", appStoreReceipt=(omitted)" +
                " ]";
    }
}
