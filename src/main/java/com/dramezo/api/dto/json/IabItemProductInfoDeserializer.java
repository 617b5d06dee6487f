/*
 * Decodes an IabItemProductInfo from a JSON object holding two strings, productId and type. A null
 * node or a JSON null gives null. Other non-object input gives null, or throws
 * InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.IabItemProductInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class IabItemProductInfoDeserializer implements Deserializer {

	public static final IabItemProductInfoDeserializer INSTANCE = new IabItemProductInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public IabItemProductInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				// The exception carries the node's text and the target class, so the failure names
				// both what was received and what was expected.
				throw new InvalidFormatException("cannot construct IabItemProductInfo object with " + node.getNodeType(), node.asText(),
						IabItemProductInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			IabItemProductInfo value = new IabItemProductInfo(
				JsonFields.readString(o, "productId", context),
				JsonFields.readString(o, "type", context)
			);
			return value;
		}
	}
}
