/*
 * Immutable Jackson data holder for one API connection entry: an address string plus three boolean
 * flags, all bound from same-named JSON properties through the annotated constructor and read back
 * through plain getters. toString prints every field for logging.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ApiConnectionInfoEntry {
	
	private final String apiAddress;
	private final boolean domainNameValidation;
	private final boolean dnsPreResolution;
	private final boolean customCaRoot;
	
	/**
	 * Jackson passes each JSON property in by name. Under its default settings a boolean property
	 * missing from the JSON arrives as false, and a missing apiAddress arrives as null.
	 */
	@JsonCreator
	public ApiConnectionInfoEntry(
			@JsonProperty(value = "apiAddress") String apiAddress,
			@JsonProperty(value = "domainNameValidation") boolean domainNameValidation,
			@JsonProperty(value = "dnsPreResolution") boolean dnsPreResolution,
			@JsonProperty(value = "customCaRoot") boolean customCaRoot) {
		
		this.apiAddress = apiAddress;
		this.domainNameValidation = domainNameValidation;
		this.dnsPreResolution = dnsPreResolution;
		this.customCaRoot = customCaRoot;
	}

	public String getApiAddress() {
		return apiAddress;
	}

	public boolean isDomainNameValidation() {
		return domainNameValidation;
	}

	public boolean isDnsPreResolution() {
		return dnsPreResolution;
	}

	public boolean isCustomCaRoot() {
		return customCaRoot;
	}

	@Override
	public String toString() {
		return "ApiConnectionInfoEntry{" +
				"apiAddress='" + apiAddress + '\'' +
				", domainNameValidation=" + domainNameValidation +
				", dnsPreResolution=" + dnsPreResolution +
				", customCaRoot=" + customCaRoot +
				'}';
	}
	
}
