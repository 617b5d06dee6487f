/*
 * Reads one RatingUserInfo from a JSON object: five strings, a nested location built by
 * LocationDeserializer, a count, an age and a creation date, all passed to the constructor in one
 * call. RatingHistoryResponseDeserializer uses INSTANCE for each element of its "list". A missing
 * or JSON-null node yields null; other non-object nodes yield null, or an InvalidFormatException
 * with strictFormat.
 */
package com.dramezo.api.dto.json;

import java.util.Date;

import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.RatingUserInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RatingUserInfoDeserializer implements Deserializer {

	@SuppressWarnings("hiding")
	public static final RatingUserInfoDeserializer INSTANCE = new RatingUserInfoDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return readRatingUserInfo(node, context);
	}
	
	public RatingUserInfo readRatingUserInfo(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		RatingUserInfo result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				String userId = JsonFields.readString(node, "userId", context);
				String simpleName = JsonFields.readString(node, "simpleName", context);
				String gender = JsonFields.readString(node, "gender", context);
				String smallProfileImageUrl = JsonFields.readString(node, "smallProfileImageUrl", context);
				String largeProfileImageUrl = JsonFields.readString(node, "largeProfileImageUrl", context);
				// The location value is itself a JSON object, read as a Location by
				// LocationDeserializer.INSTANCE.
				Location location = JsonFields.readObject(node, "location", Location.class, LocationDeserializer.INSTANCE, context);
				// The JSON key is "goodCount", but its value becomes the ratingCount constructor
				// argument. Renaming either side means keeping the other in step.
				Long ratingCount = JsonFields.readLong(node, "goodCount", context);
				Integer age = JsonFields.readInt(node, "age", context);
				Date dateCreated = JsonFields.readDate(node, "dateCreated", context);
				
				result = new RatingUserInfo(userId, simpleName, gender, smallProfileImageUrl, largeProfileImageUrl, location, ratingCount, age, dateCreated);
			} else {
				if (context.strictFormat) {
					throw new InvalidFormatException("cannot construct RatingUserInfo object with " + jsonNode.getNodeType(), jsonNode.asText(), RatingUserInfo.class);
				}
			}
		}
		return result;
	}
}
