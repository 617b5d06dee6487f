/*
 * Builds an ApiConnectionInfo from a JSON object node by reading alternativeUrlVersion, a map of
 * appliedCountries and googleLogin, then passing them to the constructor. The generic deserialize
 * entry forwards to the typed parse method, and the map values go through
 * ApiConnectionInfoEntryDeserializer.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.ApiConnectionInfo;
import com.dramezo.api.dto.ApiConnectionInfoEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.Map;

public class ApiConnectionInfoDeserializer implements Deserializer{

	public static final ApiConnectionInfoDeserializer INSTANCE = new ApiConnectionInfoDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseApiConnectionInfo(source, options);
	}
	
	public ApiConnectionInfo parseApiConnectionInfo(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		ApiConnectionInfo target = null;
		
		// A Java null and a JSON null node both give a null result, whatever strictFormat says.
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				Long __alternativeUrlVersion = JsonFields.readBoxedLong(node, "alternativeUrlVersion", options);
				Map<String, ApiConnectionInfoEntry> __appliedCountries = JsonFields.readObjectMap(node, "appliedCountries", ApiConnectionInfoEntry.class, ApiConnectionInfoEntryDeserializer.INSTANCE, options);
				String __googleLogin = JsonFields.readString(node, "googleLogin", options);
				target = new ApiConnectionInfo(__alternativeUrlVersion, __appliedCountries, __googleLogin);
			} else if (options.strictFormat) {
				// Reached only when strictFormat is set and the node is neither null nor an
				// object, such as an array or a number; with strictFormat off the method returns
				// null instead.
				throw new InvalidFormatException("cannot construct ApiConnectionInfo object with " + source.getNodeType(), source.asText(), ApiConnectionInfo.class);
			}
		}
		
		return target;
	}

}
