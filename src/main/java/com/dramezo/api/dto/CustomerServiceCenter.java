package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Customer service center related URL.
 * 
 */
public class CustomerServiceCenter implements Serializable {

	/**
	 * Serial version UID for serialization/de-serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * URL customer service center.
	 */
	private final String contactUsUrl;

	/**
	 * URL for the feedback form.
	 */
	private final String feedbackUrl;

	/**
	 * @param contactUsUrl
	 * @param feedbackUrl
	 */
	@JsonCreator
	public CustomerServiceCenter(
			@JsonProperty("contactUsUrl") String contactUsUrl,
			@JsonProperty("feedbackUrl") String feedbackUrl) {
		super();
		// Both URLs are kept as plain strings with no format check. Either one is null when the
		// JSON omits it.
		this.contactUsUrl = contactUsUrl;
		this.feedbackUrl = feedbackUrl;
	}

	/**
	 * @return the contactUsUrl
	 */
	public String getContactUsUrl() {
		return contactUsUrl;
	}

	/**
	 * @return the feedbackUrl
	 */
	public String getFeedbackUrl() {
		return feedbackUrl;
	}

	@Override
	public String toString() {
		return "CustomerServiceCenter{" +
				"contactUsUrl='" + contactUsUrl + '\'' +
				", feedbackUrl='" + feedbackUrl + '\'' +
				'}';
	}
}
