/*
 * Writes an InstagramRegistrationRequest as a one-field JSON object holding its access token, or
 * as a JSON null node when the request is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InstagramRegistrationRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InstagramRegistrationRequestSerializer implements Serializer<InstagramRegistrationRequest> {

	public static final InstagramRegistrationRequestSerializer INSTANCE = new InstagramRegistrationRequestSerializer();

	@Override
	public JsonNode serialize(InstagramRegistrationRequest value, JsonNodeFactory nodeFactory, SerializeOptions serializationContext)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		ObjectNode result = nodeFactory.objectNode();
		// The token is copied as it is, with no nested serializer and no use of the options.
		result.put("accessToken", value.getAccessToken());
		return result;
	}
}
