/*
 * Reads a RestrictionInfo from a JSON object: a type, start and end dates, a reason, a temporary
 * flag, a reported date and a list of restriction strings. A missing or JSON-null node yields
 * null. Any other non-object node yields null, or an InvalidFormatException when strictFormat is
 * set.
 */
package com.dramezo.api.dto.json;

import java.util.Date;
import java.util.List;

import com.dramezo.api.dto.RestrictionInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RestrictionInfoDeserializer implements Deserializer {

	@SuppressWarnings("hiding")
	public static final RestrictionInfoDeserializer INSTANCE = new RestrictionInfoDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return readRestrictionInfo(node, context);
	}
	
	public RestrictionInfo readRestrictionInfo(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		RestrictionInfo result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				String type = JsonFields.readString(node, "type", context);
				Date startDate = JsonFields.readDate(node, "startDate", context);
				Date endDate = JsonFields.readDate(node, "endDate", context);
				String reason = JsonFields.readString(node, "reason", context);
				// "temporary" is read as a primitive boolean here, while
				// AccountSuspendedExceptionDeserializer reads the same key as a boxed Boolean.
				boolean temporary = JsonFields.readBoolean(node, "temporary", context);
				Date reportedDate = JsonFields.readDate(node, "reportedDate", context);
				// The list elements use JsonFields.STRING_DESERIALIZER, so "restrictions" is read
				// as a list of String.
				List<String> restrictions = JsonFields.readList(node, "restrictions", String.class, JsonFields.STRING_DESERIALIZER, context);

				result = new RestrictionInfo(type, startDate, endDate, reason, temporary, reportedDate, restrictions);
			} else {
				if (context.strictFormat) {
					throw new InvalidFormatException("cannot construct RestrictionInfo object with " + jsonNode.getNodeType(), jsonNode.asText(), RestrictionInfo.class);
				}
			}
		}
		return result;
	}
}
