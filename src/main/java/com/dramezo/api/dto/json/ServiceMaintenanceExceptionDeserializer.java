/*
 * Rebuilds a ServiceMaintenanceException from a JSON object holding "dateStarted", "dateWillEnd"
 * and "reason". The exception is returned as a value, not thrown, so the caller decides whether to
 * raise it.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.ServiceMaintenanceException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 서비스 점검 중임을 나타내는 예외를 읽는다.
 */
public class ServiceMaintenanceExceptionDeserializer implements Deserializer {

	public static final ServiceMaintenanceExceptionDeserializer INSTANCE = new ServiceMaintenanceExceptionDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readServiceMaintenanceException(root, options);
	}

	public ServiceMaintenanceException readServiceMaintenanceException(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		if (!root.isObject()) {
			// Under strictFormat a malformed maintenance body raises InvalidFormatException
			// instead, which is a JsonProcessingException and so leaves through the declared
			// throws clause.
			if (options.strictFormat) {
				throw new InvalidFormatException(
						"cannot construct ServiceMaintenanceException object with " + root.getNodeType(), root.asText(),
						ServiceMaintenanceException.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// Both dates go through JsonFields.readDate, with the start before the end in constructor
		// order, followed by the reason string.
		return new ServiceMaintenanceException(JsonFields.readDate(node, "dateStarted", options),
				JsonFields.readDate(node, "dateWillEnd", options),
				JsonFields.readString(node, "reason", options));
	}
}
