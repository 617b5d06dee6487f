/*
 * Holds connection settings read from JSON through the annotated constructor and exposes them
 * unchanged through getters and a toString that prints every field.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class ApiConnectionInfo
{
	/**
	 * The three googleLogin values. The class never checks googleLogin against them, so any string
	 * read from JSON, or null, is kept as it is.
	 */
	public static final String GOOGLE_LOGIN_ENABLED = "True";
	public static final String GOOGLE_LOGIN_NO_SIGNUP = "LoginOnly";
	public static final String GOOGLE_LOGIN_DISABLED = "False";

	private final Long alternativeUrlVersion;
	/**
	 * Stored by reference as Jackson built it, with no copy, and null when the appliedCountries
	 * key is absent.
	 */
	private final Map<String, ApiConnectionInfoEntry> appliedCountries;
	private final String googleLogin;

	@JsonCreator
	public ApiConnectionInfo(
			@JsonProperty("alternativeUrlVersion") Long alternativeUrlVersion,
			@JsonProperty("appliedCountries") Map<String, ApiConnectionInfoEntry> appliedCountries,
			@JsonProperty("googleLogin") String googleLogin)
	{
		this.alternativeUrlVersion = alternativeUrlVersion;
		this.appliedCountries = appliedCountries;
		this.googleLogin = googleLogin;
	}

	public Long getAlternativeUrlVersion()
	{
		return alternativeUrlVersion;
	}

	public Map<String, ApiConnectionInfoEntry> getAppliedCountries()
	{
		return appliedCountries;
	}

	public String getGoogleLogin()
	{
		return googleLogin;
	}

	@Override
	public String toString()
	{
		return "ApiConnectionInfo{" +
			   "alternativeUrlVersion=" + alternativeUrlVersion +
			   ", appliedCountries=" + appliedCountries +
			   ", googleLogin='" + googleLogin + '\'' +
			   '}';
	}
}
