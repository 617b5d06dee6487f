/*
 * Reads an InterestInfo from a JSON object with four strings: key, display name, and the normal
 * and pressed image URLs. A null node or a JSON null returns null. Other non-object nodes return
 * null, or an InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InterestInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InterestInfoDeserializer implements Deserializer {

	public static final InterestInfoDeserializer INSTANCE = new InterestInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public InterestInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		// The Java null check comes first so that isNull is never called on a missing reference.
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct InterestInfo object with " + node.getNodeType(), node.asText(), InterestInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			InterestInfo value = new InterestInfo(
				JsonFields.readString(o, "key", context),
				JsonFields.readString(o, "displayName", context),
				JsonFields.readString(o, "normalImageUrl", context),
				JsonFields.readString(o, "pressedImageUrl", context)
			);
			return value;
		}
	}
}
