/*
 * Turns a JSON object into an AccountSuspendedException by reading five fields and passing them to
 * its constructor in one call. A missing or JSON-null node gives null. Any other non-object node
 * gives null, or an InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import java.util.Date;

import com.dramezo.api.exception.AccountSuspendedException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AccountSuspendedExceptionDeserializer implements Deserializer {
	
	/**
	 * Shared stateless instance; the annotation silences the field-hiding warning for this
	 * constant.
	 */
	@SuppressWarnings("hiding")
	public static final AccountSuspendedExceptionDeserializer INSTANCE = new AccountSuspendedExceptionDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		// Delegates to the typed reader, so code that holds only the Deserializer type still gets
		// the same result.
		return readAccountSuspendedException(node, context);
	}
	
	public AccountSuspendedException readAccountSuspendedException(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		AccountSuspendedException result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				// The constructor call below takes its arguments in the order of these reads, so a
				// new field needs both places changed together.
				Date dateStated = JsonFields.readDate(node, "dateStated", context);
				Date dateWillEnds = JsonFields.readDate(node, "dateWillEnds", context);
				String reason = JsonFields.readString(node, "reason", context);
				Boolean temporary = JsonFields.readBoxedBoolean(node, "temporary", context);
				Date dateReported = JsonFields.readDate(node, "dateReported", context);
				
				result = new AccountSuspendedException(dateStated, dateWillEnds, reason, temporary, dateReported);
			} else {
				if (context.strictFormat) {
					// For example, a JSON string node under strictFormat throws with a message
					// ending in STRING; without strictFormat control falls through and null is
					// returned.
					throw new InvalidFormatException("cannot construct AccountSuspendedException object with " + jsonNode.getNodeType(), jsonNode.asText(), AccountSuspendedException.class);
				}
			}
		}
		return result;
	}
}
