/*
 * Reads a JSON object into an AttractedUserInfo: twelve fields are pulled by name through
 * JsonFields helpers, with location handed to LocationDeserializer, and then passed to the
 * constructor. A null or JSON null source gives null, and another non-object node gives null
 * unless strictFormat asks for an exception.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AttractedUserInfo;
import com.dramezo.api.dto.Location;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.Date;

public class AttractedUserInfoDeserializer implements Deserializer{

	public static final AttractedUserInfoDeserializer INSTANCE = new AttractedUserInfoDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseAttractedUserInfo(source, options);
	}
	
	/**
	 * Typed entry point, so callers that know the target type need not cast the Object returned by
	 * deserialize.
	 */
	public AttractedUserInfo parseAttractedUserInfo(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		AttractedUserInfo target = null;
		
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				String __attractionId = JsonFields.readString(node, "attractionId", options);
				String __simpleName = JsonFields.readString(node, "simpleName", options);
				String __gender = JsonFields.readString(node, "gender", options);
				String __smallProfileImageUrl = JsonFields.readString(node, "smallProfileImageUrl", options);
				String __largeProfileImageUrl = JsonFields.readString(node, "largeProfileImageUrl", options);
				// The nested location node is read with the same options object, through
				// LocationDeserializer's shared instance.
				Location __location = JsonFields.readObject(node, "location", Location.class, LocationDeserializer.INSTANCE, options);
				// goodCount and age are read as primitives, so unlike the String, Location and
				// Date fields they cannot be null on the built object.
				long __goodCount = JsonFields.readLong(node, "goodCount", options);
				int __age = JsonFields.readInt(node, "age", options);
				String __attractionType = JsonFields.readString(node, "attractionType", options);
				Date __dateCreated = JsonFields.readDate(node, "dateCreated", options);
				String __friendId = JsonFields.readString(node, "friendId", options);
				String __state = JsonFields.readString(node, "state", options);
				// Arguments are positional and several share the type String, so a swap here would
				// still compile and quietly mix up fields; the order must track the
				// AttractedUserInfo constructor.
				target = new AttractedUserInfo(__attractionId, __simpleName, __gender, __smallProfileImageUrl, __largeProfileImageUrl, __location, __goodCount, __age, __attractionType, __dateCreated, __friendId, __state);
			} else if (options.strictFormat) {
				// Only reached with strictFormat on and a node that is present but not an object,
				// for example an array or a string.
				throw new InvalidFormatException("cannot construct AttractedUserInfo object with " + source.getNodeType(), source.asText(), AttractedUserInfo.class);
			}
		}
		
		return target;
	}

}
