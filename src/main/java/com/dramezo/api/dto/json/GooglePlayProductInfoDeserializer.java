/*
 * Builds a GooglePlayProductInfo from a JSON object. Six text and flag fields and a boxed gem
 * amount are read directly, and the nested badgeInfo object is handed to MediaInfoDecoder.INSTANCE
 * as a MediaInfo. A null node or a JSON null gives null; other non-object input gives null or
 * throws, depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.android.GooglePlayProductInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GooglePlayProductInfoDeserializer implements Deserializer {

	public static final GooglePlayProductInfoDeserializer INSTANCE = new GooglePlayProductInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	/**
	 * deserialize forwards here; callers that need the typed result can call parse directly.
	 */
	public GooglePlayProductInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct GooglePlayProductInfo object with " + node.getNodeType(), node.asText(),
						GooglePlayProductInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			// Three string readers come before the boolean and two follow it. Because the
			// constructor is positional, their order must match its parameters exactly.
			GooglePlayProductInfo value = new GooglePlayProductInfo(
				JsonFields.readString(o, "productIds", context),
				JsonFields.readString(o, "oldDescription", context),
				JsonFields.readString(o, "newDescription", context),
				JsonFields.readBoolean(o, "selected", context),
				JsonFields.readString(o, "iconId", context),
				JsonFields.readString(o, "overlayIconId", context),
				JsonFields.readBoxedLong(o, "gemAmount", context),
				JsonFields.readObject(o, "badgeInfo", MediaInfo.class, MediaInfoDecoder.INSTANCE, context)
			);
			return value;
		}
	}
}
