/*
 * Holds the two values returned when a Payssion payment is created: a redirect URL and a
 * transaction id. Both are set once through the Jackson creator constructor and read back by this
 * class only in toString.
 */
package com.dramezo.api.dto.android;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PayssionCreateResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String redirectUrl;
	private final String transactionId;

	@JsonCreator
    public PayssionCreateResponse(
        	@JsonProperty("redirectUrl") String redirectUrl,
        	@JsonProperty("transactionId") String transactionId) {
    	
    	this.redirectUrl = redirectUrl;
    	this.transactionId = transactionId;
    }
    	
	@Override
	public String toString() {
		return "PayssionCreateResponse{" +
				"redirectUrl='" + redirectUrl + '\'' +
				", transactionId='" + transactionId + '\'' +
				'}';
	}
}
