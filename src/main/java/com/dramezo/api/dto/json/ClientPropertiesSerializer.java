/*
 * Writes a ClientProperties as a flat JSON object of device, platform, network, screen and camera
 * fields, with "capabilities" holding the node that JsonFields.serializeStringList builds from the
 * list. A null object becomes a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ClientProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ClientPropertiesSerializer implements Serializer<ClientProperties> {

	public static final ClientPropertiesSerializer INSTANCE = new ClientPropertiesSerializer();

	@Override
	public JsonNode serialize(ClientProperties object, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
		if (object == null) {
			return nodeFactory.nullNode();
		}
		
		ObjectNode results = nodeFactory.objectNode();

		// Keys are written in this fixed order, which ObjectNode keeps when the JSON is printed.
		// Each key names the getter it copies.
		results.put("platform", object.getPlatform());
		results.put("flavor", object.getFlavor());
		// This put receives a JsonNode rather than a scalar, so the capability list is embedded as
		// a child node. The same context is passed on to its serialization.
		results.put("capabilities", JsonFields.serializeStringList(object.getCapabilities(), nodeFactory, context));
		results.put("brand", object.getBrand());
		results.put("model", object.getModel());
		results.put("androidVersion", object.getAndroidVersion());
		results.put("platformVersion", object.getPlatformVersion());
		results.put("apiLevel", object.getApiLevel());
		results.put("numOfCores", object.getNumOfCores());
		results.put("simCountryCode", object.getSimCountryCode());
		results.put("networkCountryCode", object.getNetworkCountryCode());
		results.put("networkType", object.getNetworkType());
		results.put("carrierName", object.getCarrierName());
		results.put("ramCapacity", object.getRamCapacity());
		results.put("screenWidth", object.getScreenWidth());
		results.put("screenHeight", object.getScreenHeight());
		// The camera sizes go out as four separate width and height keys, not as nested objects.
		results.put("frontCameraWidth", object.getFrontCameraWidth());
		results.put("frontCameraHeight", object.getFrontCameraHeight());
		results.put("backCameraWidth", object.getBackCameraWidth());
		results.put("backCameraHeight", object.getBackCameraHeight());

        return results;
	}

}
