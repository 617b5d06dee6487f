/*
 * Web coin product priced for one country. It holds the currency, with subtotal, tax and total as
 * strings, plus old and new descriptions, an icon id, overlay icon media and a pay method. Prices
 * are neither parsed nor checked here, and total is not computed from subTotal and tax. No
 * constructor or setters exist, so fields stay null unless set reflectively.
 */
package com.dramezo.api.dto.webclient;

import com.dramezo.api.dto.MediaInfo;

import java.io.Serializable;

public class WebCoinProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String productId;
	private String countryCode;
	private String currency;
	private String subTotal;
	private String tax;
	private String total;
	private String oldDescription;
	private String newDescription;
	private String iconId;
	private MediaInfo overlayIconMediaInfo;
    private String payMethod;

    @Override
    public String toString() {
        return "WebCoinProductInfo{" +
                "productId='" + productId + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", currency='" + currency + '\'' +
                ", subTotal='" + subTotal + '\'' +
                ", tax='" + tax + '\'' +
                ", total='" + total + '\'' +
                ", oldDescription='" + oldDescription + '\'' +
                ", newDescription='" + newDescription + '\'' +
                ", iconId='" + iconId + '\'' +
                ", overlayIconMediaInfo=" + overlayIconMediaInfo +
                ", payMethod=" + payMethod +
                '}';
    }
}
