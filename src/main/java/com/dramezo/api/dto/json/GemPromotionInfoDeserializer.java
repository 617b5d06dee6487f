/*
 * Parses a gem promotion into a GemPromotionInfo. readList turns the productInfos array into a
 * list, handing each element to GemPromotionProductInfoDeserializer.INSTANCE, and the nested
 * mediaInfo object goes through MediaInfoDecoder.INSTANCE. The remaining fields, discountRatio
 * among them, are read as strings. Null input gives null, and a non-object node throws
 * InvalidFormatException under strictFormat and yields null otherwise.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.dto.GemPromotionInfo;
import com.dramezo.api.dto.GemPromotionProductInfo;
import com.dramezo.api.dto.MediaInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GemPromotionInfoDeserializer implements Deserializer {

	public static final GemPromotionInfoDeserializer INSTANCE = new GemPromotionInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGemPromotionInfo(node, options);
	}

	public GemPromotionInfo parseGemPromotionInfo(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GemPromotionInfo deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// readList receives the element class, the product deserializer and these options, so
			// any change to GemPromotionProductInfoDeserializer changes how each listed product is
			// built.
			deserialized = new GemPromotionInfo(
					readList(o, "productInfos", GemPromotionProductInfo.class, GemPromotionProductInfoDeserializer.INSTANCE, options),
					readString(o, "discountRatio", options),
					readString(o, "mainPhrase", options),
					readString(o, "subPhrase", options),
					readString(o, "remarkPhrase", options),
					readObject(o, "mediaInfo", MediaInfo.class, MediaInfoDecoder.INSTANCE, options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GemPromotionInfo object with " + node.getNodeType(), node.asText(), GemPromotionInfo.class);
			}
		}

		return deserialized;
	}

}
