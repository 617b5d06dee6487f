/*
 * Builds an IceServerInfo from a JSON object with uri, username and password strings and a boxed
 * alternative flag. A null node or a JSON null yields null. Any other non-object node yields null,
 * or an InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.IceServerInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class IceServerInfoDeserializer implements Deserializer {

	/**
	 * No state, so one shared instance serves every call.
	 */
	public static final IceServerInfoDeserializer INSTANCE = new IceServerInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public IceServerInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct IceServerInfo object with " + node.getNodeType(), node.asText(), IceServerInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			// The arguments are positional: username and password are adjacent strings, so
			// swapping their readers would compile but mix up the values.
			IceServerInfo value = new IceServerInfo(
				JsonFields.readString(o, "uri", context),
				JsonFields.readString(o, "username", context),
				JsonFields.readString(o, "password", context),
				JsonFields.readBoxedBoolean(o, "alternative", context)
			);
			return value;
		}
	}
}
