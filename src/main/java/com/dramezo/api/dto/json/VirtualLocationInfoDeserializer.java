/*
 * Reads a virtual location entry from a JSON object, taking locationCode, locationName, imageUrl
 * and selected, and builds a VirtualLocationInfo. A null or JSON null source returns null; another
 * non-object node returns null, or throws InvalidFormatException when strictFormat is set.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.VirtualLocationInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VirtualLocationInfoDeserializer implements Deserializer{

	public static final VirtualLocationInfoDeserializer INSTANCE = new VirtualLocationInfoDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseVirtualLocationInfo(source, options);
	}
	
	public VirtualLocationInfo parseVirtualLocationInfo(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		VirtualLocationInfo target = null;
		
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				String __locationCode = JsonFields.readString(node, "locationCode", options);
				String __locationName = JsonFields.readString(node, "locationName", options);
				String __imageUrl = JsonFields.readString(node, "imageUrl", options);
				// selected is a primitive boolean, so unlike the three String fields it can never
				// be null on the built object.
				boolean __selected = JsonFields.readBoolean(node, "selected", options);
				target = new VirtualLocationInfo(__locationCode, __locationName, __imageUrl, __selected);
			} else if (options.strictFormat) {
				// Thrown only for a node that is present but not an object, while strictFormat is
				// on.
				throw new InvalidFormatException("cannot construct VirtualLocationInfo object with " + source.getNodeType(), source.asText(), VirtualLocationInfo.class);
			}
		}
		
		return target;
	}

}
