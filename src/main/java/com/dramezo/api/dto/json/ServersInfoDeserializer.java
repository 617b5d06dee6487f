/*
 * Reads a JsonNode into ServersInfo by delegating to two other readers through JsonFields with the
 * same options. Each element of the "iceServers" array goes through IceServerInfoDeserializer, and
 * the "stompBrokerInfo" object goes through StompBrokerInfoDeserializer.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.IceServerInfo;
import com.dramezo.api.dto.ServersInfo;
import com.dramezo.api.dto.StompBrokerInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 연결할 백엔드 서버 정보를 읽는다.
 */
public class ServersInfoDeserializer implements Deserializer {

	public static final ServersInfoDeserializer INSTANCE = new ServersInfoDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readServersInfo(root, options);
	}

	public ServersInfo readServersInfo(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		// An array or string at the root, for example, is rejected under strictFormat and turned
		// into null otherwise; there is no attempt to unwrap it.
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct ServersInfo object with " + root.getNodeType(),
						root.asText(), ServersInfo.class);
			} else {
				return null;
			}
		}

		ObjectNode node = (ObjectNode) root;
		// Constructor order is the ICE server array first, then the broker info.
		return new ServersInfo(
				// iceServers
				JsonFields.readArray(node, "iceServers", IceServerInfo[].class,
						IceServerInfoDeserializer.INSTANCE, options),
				// stompBrokerInfo
				JsonFields.readObject(node, "stompBrokerInfo", StompBrokerInfo.class,
						StompBrokerInfoDeserializer.INSTANCE, options));
	}
}
