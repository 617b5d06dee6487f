/*
 * Turns a JSON object into an AccountKitBlockedException by reading its one accountKitId string. A
 * null node or a JSON null gives null. Any other non-object node gives null, or an
 * InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.AccountKitBlockedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AccountKitBlockedExceptionDeserializer implements Deserializer {

	public static final AccountKitBlockedExceptionDeserializer INSTANCE = new AccountKitBlockedExceptionDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public AccountKitBlockedException parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		// Checking for a Java null before calling isNull avoids a NullPointerException when no
		// node is passed.
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct AccountKitBlockedException object with " + node.getNodeType(), node.asText(),
						AccountKitBlockedException.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			// The exception is built and returned as a plain value; it is not thrown here.
			AccountKitBlockedException value = new AccountKitBlockedException(
				JsonFields.readString(o, "accountKitId", context)
			);
			return value;
		}
	}
}
