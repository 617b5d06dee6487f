/*
 * Decodes a MediaInfo from a JSON object: three strings (type, mediaContentType, url), width and
 * height, and originalWidth and originalHeight read as boxed Integers. MessageInfoDecoder uses it
 * for its mediaInfo field.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MediaInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MediaInfoDecoder implements Deserializer {

	public static final MediaInfoDecoder INSTANCE = new MediaInfoDecoder();

	@Override
	public Object deserialize(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		return decodeMediaInfo(rootNode, options);
	}

	public MediaInfo decodeMediaInfo(final JsonNode rootNode, final DeserializeOptions options)
			throws JsonProcessingException {
		if ((rootNode == null) || rootNode.isNull()) {
			return null;
		}
		if (!rootNode.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct MediaInfo object with " + rootNode.getNodeType(),
						rootNode.asText(), MediaInfo.class);
			}
			return null;
		}
		final ObjectNode node = (ObjectNode)rootNode;
		// The seven reads map by position onto the MediaInfo constructor. width and height go
		// through readInt while the original sizes go through readBoxedInteger, so the two pairs
		// are read by different helpers and must stay in their own slots.
		return new MediaInfo(
				JsonFields.readString(node, "type", options),
				JsonFields.readString(node, "mediaContentType", options),
				JsonFields.readString(node, "url", options),
				JsonFields.readInt(node, "width", options),
				JsonFields.readInt(node, "height", options),
				JsonFields.readBoxedInteger(node, "originalWidth", options),
				JsonFields.readBoxedInteger(node, "originalHeight", options)
				);
	}

}
