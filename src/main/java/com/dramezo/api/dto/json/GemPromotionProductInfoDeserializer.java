/*
 * Builds one GemPromotionProductInfo from a JSON object; GemPromotionInfoDeserializer hands it
 * each entry of its productInfos list. The three amount fields are read as strings, and
 * buttonMedia is a nested object decoded through readObject by MediaInfoDecoder.INSTANCE. Null
 * input returns null, and non-object input throws InvalidFormatException only when
 * options.strictFormat is true.
 */
package com.dramezo.api.dto.json;

import static com.dramezo.api.dto.json.JsonFields.*;

import com.dramezo.api.dto.GemPromotionProductInfo;
import com.dramezo.api.dto.MediaInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GemPromotionProductInfoDeserializer implements Deserializer {

	public static final GemPromotionProductInfoDeserializer INSTANCE = new GemPromotionProductInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		return parseGemPromotionProductInfo(node, options);
	}

	public GemPromotionProductInfo parseGemPromotionProductInfo(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		}

		GemPromotionProductInfo deserialized = null;
		
		if ( node.isObject() ) {
			ObjectNode o = (ObjectNode)node;

			// originalAmount, deltaAmount and newAmount are adjacent string reads, so their order
			// must match the constructor exactly or the amounts would trade places without a
			// compile error.
			deserialized = new GemPromotionProductInfo(
					readString(o, "productId", options),
					readString(o, "originalAmount", options),
					readString(o, "deltaAmount", options),
					readString(o, "newAmount", options),
					readObject(o, "buttonMedia", MediaInfo.class, MediaInfoDecoder.INSTANCE, options));

		} else {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct GemPromotionProductInfo object with " + node.getNodeType(), node.asText(), GemPromotionProductInfo.class);
			}
		}

		return deserialized;
	}

}
