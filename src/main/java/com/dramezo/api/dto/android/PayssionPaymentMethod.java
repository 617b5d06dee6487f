/*
 * Immutable id and name pair describing one Payssion payment method, built by Jackson from the
 * annotated constructor; either value is null when the JSON lacks it.
 */
package com.dramezo.api.dto.android;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PayssionPaymentMethod implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String id;
	private final String name;
	
	@JsonCreator
    public PayssionPaymentMethod(
        	@JsonProperty("id") String id,
        	@JsonProperty("name") String name) {
    	
    	this.id = id;
    	this.name = name;
    }

	@Override
	public String toString() {
		return "PayssionPaymentMethod{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
