/*
 * Turns a JSON object into an AccountBannedException by reading its reason text and its start date
 * through the statically imported JsonFields helpers. A null reference or a JSON null node yields
 * null. Callers reach the code through the shared INSTANCE, which is safe to reuse because the
 * class has no fields. They can use either the generic deserialize entry point or the typed parse
 * method, and options.strictFormat decides whether a non-object node throws or is quietly dropped.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.exception.AccountBannedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AccountBannedExceptionDeserializer implements Deserializer {

	public static final AccountBannedExceptionDeserializer INSTANCE = new AccountBannedExceptionDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseAccountBannedException(node, options);
	}

	public AccountBannedException parseAccountBannedException(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		AccountBannedException deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			deserialized = new AccountBannedException(
					readString(o, "reason", options),
					readDate(o, "dateStarted", options));

		} else {
			// Under lenient options a scalar or array node falls through, and the method returns
			// null, the same result as for a null node.
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct AccountBannedException object with " + node.getNodeType(), node.asText(), AccountBannedException.class);
			}
		}

		return deserialized;
	}

}
