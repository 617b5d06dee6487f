/*
 * Reads a CoolListResponse from a JSON object. "list" holds CoolUserInfo entries, each built by
 * CoolUserInfoDeserializer.instance, while "hasNext" and "cursor" are read as a boolean and a
 * string.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CoolListResponse;
import com.dramezo.api.dto.CoolUserInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CoolListResponseDeserializer implements Deserializer {

	public static final CoolListResponseDeserializer instance = new CoolListResponseDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public CoolListResponse fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		// An array or scalar here yields null, unless strictFormat is set.
		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct CoolListResponse object with " + jsonValue.getNodeType(), jsonValue.asText(), CoolListResponse.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// The arguments follow the CoolListResponse constructor order: list, hasNext, cursor. The
		// context is passed to readList together with the element deserializer.
		CoolListResponse results = new CoolListResponse(JsonFields.readList(jsonObject, "list", CoolUserInfo.class, CoolUserInfoDeserializer.instance, context), 
		JsonFields.readBoolean(jsonObject, "hasNext", context), 
		JsonFields.readString(jsonObject, "cursor", context));

		return results;
	}

	
}
