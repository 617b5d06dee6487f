/*
 * Turns a Jackson JsonNode into an ApiConnectionInfoEntry. A missing or JSON null node gives null.
 * A non-object node either throws or gives null, depending on options.strictFormat. An object node
 * has its one string key and three boolean keys read through JsonFields and passed to the
 * constructor in that order.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ApiConnectionInfoEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * API 서버에 대한 연결 정보를 표현하는 객체를 읽는다.
 */
public class ApiConnectionInfoEntryDeserializer implements Deserializer {

	public static final ApiConnectionInfoEntryDeserializer INSTANCE = new ApiConnectionInfoEntryDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readApiConnectionInfoEntry(root, options);
	}

	public ApiConnectionInfoEntry readApiConnectionInfoEntry(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			// With strictFormat, a root JSON number such as 7 fails with a message ending in
			// NUMBER and the value "7"; without it, the bad node is dropped as null.
			if (options.strictFormat) {
				throw new InvalidFormatException(
						"cannot construct ApiConnectionInfoEntry object with " + root.getNodeType(), root.asText(),
						ApiConnectionInfoEntry.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		return new ApiConnectionInfoEntry(JsonFields.readString(node, "apiAddress", options),
				JsonFields.readBoolean(node, "domainNameValidation", options),
				JsonFields.readBoolean(node, "dnsPreResolution", options),
				JsonFields.readBoolean(node, "customCaRoot", options));
	}
}
