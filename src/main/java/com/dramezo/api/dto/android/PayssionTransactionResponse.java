/*
 * Single-flag result of a Payssion transaction, built by Jackson. With default settings a missing
 * successful property yields false, the same value as an explicit failure.
 */
package com.dramezo.api.dto.android;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PayssionTransactionResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final boolean successful;

    @JsonCreator
    public PayssionTransactionResponse(
            @JsonProperty("successful") boolean successful) {
    	
    	this.successful = successful;
    }

	@Override
	public String toString() {
		return "PayssionTransactionResponse{" +
				"successful=" + successful +
				'}';
	}
}
