/*
 * Writes a Google Play purchase as a flat JSON object of four fields (original data JSON,
 * signature, price and currency code), or as a JSON null node when the purchase is null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.android.GooglePlayPurchase;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GooglePlayPurchaseSerializer implements Serializer<GooglePlayPurchase> {

	public static final GooglePlayPurchaseSerializer INSTANCE = new GooglePlayPurchaseSerializer();

	@Override
	public JsonNode serialize(GooglePlayPurchase value, JsonNodeFactory nodeFactory, SerializeOptions serializationContext)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		// The key order of the output follows the order of these puts, since ObjectNode keeps
		// insertion order.
		ObjectNode result = nodeFactory.objectNode();
		result.put("originalDataJson", value.getOriginalDataJson());
		result.put("dataSignature", value.getDataSignature());
		result.put("price", value.getPrice());
		result.put("currencyCode", value.getCurrencyCode());
		return result;
	}
}
