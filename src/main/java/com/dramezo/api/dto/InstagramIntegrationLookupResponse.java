/*
 * Lookup result built by Jackson from a found flag and an InstagramIntegrationInfo. The
 * constructor stores both exactly as given, without checking that the flag and the presence of the
 * info agree.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The lookup response for the Instagram Integration.
 */
public class InstagramIntegrationLookupResponse {
	
	private final boolean found;
	private final InstagramIntegrationInfo instagramIntegrationInfo;
	
	@JsonCreator
	public InstagramIntegrationLookupResponse(
			@JsonProperty(value = "found") boolean found,
			@JsonProperty(value = "instagramIntegrationInfo") InstagramIntegrationInfo instagramIntegrationInfo) {
		this.found = found;
		this.instagramIntegrationInfo = instagramIntegrationInfo;
	}

	public boolean isFound() {
		return found;
	}

	public InstagramIntegrationInfo getInstagramIntegrationInfo() {
		return instagramIntegrationInfo;
	}

}
