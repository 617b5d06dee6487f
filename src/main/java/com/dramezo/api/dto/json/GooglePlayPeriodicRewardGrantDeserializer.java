/*
 * Reads a periodic reward grant from a JSON object: the type and interval as strings and the gem
 * amount as a boxed long. A null node or a JSON null gives null. Other non-object input gives
 * null, or an InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.android.GooglePlayPeriodicRewardGrant;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GooglePlayPeriodicRewardGrantDeserializer implements Deserializer {

	/**
	 * GooglePlaySubscriptionProductInfoDeserializer decodes its nested periodicRewardGrant field
	 * through this shared instance.
	 */
	public static final GooglePlayPeriodicRewardGrantDeserializer INSTANCE = new GooglePlayPeriodicRewardGrantDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public GooglePlayPeriodicRewardGrant parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct GooglePlayPeriodicRewardGrant object with " + node.getNodeType(), node.asText(),
						GooglePlayPeriodicRewardGrant.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			// The arguments are positional, so the reader order must match the constructor's
			// parameter order; swapping the two string readers would still compile but mix the
			// values.
			GooglePlayPeriodicRewardGrant value = new GooglePlayPeriodicRewardGrant(
				JsonFields.readString(o, "periodicRewardGrantType", context),
				JsonFields.readString(o, "periodicRewardGrantInterval", context),
				JsonFields.readBoxedLong(o, "periodicRewardGrantGemAmount", context)
			);
			return value;
		}
	}
}
