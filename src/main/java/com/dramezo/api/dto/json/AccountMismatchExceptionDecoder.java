/*
 * Turns a JSON node into an AccountMismatchException built with no arguments, after the same null
 * and shape checks the other decoders in this package use.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.AccountMismatchException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AccountMismatchExceptionDecoder implements Deserializer {

	/**
	 * Shared instance; the class keeps no fields, so one object can serve every caller.
	 */
	public static final AccountMismatchExceptionDecoder INSTANCE = new AccountMismatchExceptionDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeAccountMismatchException(rootNode, options);
	}

	public AccountMismatchException decodeAccountMismatchException(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		// A missing reference and a JSON null both yield null rather than an exception, whatever
		// strictFormat says.
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct AccountMismatchException object with " + rootNode.getNodeType(),
						rootNode.asText(), AccountMismatchException.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		return new AccountMismatchException(
				);
	}

}
