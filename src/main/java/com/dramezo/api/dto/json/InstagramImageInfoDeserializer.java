/*
 * Decodes an Instagram image record from a JSON object. The creation time and the thumbnail and
 * large image sizes are read as ints, and the two image URLs as strings. A null node or a JSON
 * null returns null; any other non-object node returns null or throws InvalidFormatException,
 * depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InstagramImageInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InstagramImageInfoDeserializer implements Deserializer {

	public static final InstagramImageInfoDeserializer INSTANCE = new InstagramImageInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public InstagramImageInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct InstagramImageInfo object with " + node.getNodeType(), node.asText(),
						InstagramImageInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			// The seven readers are positional and five of them read ints, so reordering the width
			// and height lines would compile yet swap the values.
			InstagramImageInfo value = new InstagramImageInfo(
				JsonFields.readInt(o, "createdTime", context),
				JsonFields.readInt(o, "thumbnailWidth", context),
				JsonFields.readInt(o, "thumbnailHeight", context),
				JsonFields.readString(o, "thumbnailUrl", context),
				JsonFields.readInt(o, "largeWidth", context),
				JsonFields.readInt(o, "largeHeight", context),
				JsonFields.readString(o, "largeUrl", context)
			);
			return value;
		}
	}
}
