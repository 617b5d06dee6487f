/*
 * Decodes a subscription product from a JSON object. It reads the product id, type and period as
 * strings, the discount rate as a boxed integer and two gem totals as boxed longs. It also reads
 * two nested objects: popup through PopupDeserializer and the periodic reward grant through
 * GooglePlayPeriodicRewardGrantDeserializer. A null node or a JSON null yields null; for other
 * non-object input, strictFormat chooses between throwing and returning null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.Popup;
import com.dramezo.api.dto.android.GooglePlayPeriodicRewardGrant;
import com.dramezo.api.dto.android.GooglePlaySubscriptionProductInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GooglePlaySubscriptionProductInfoDeserializer implements Deserializer {

	public static final GooglePlaySubscriptionProductInfoDeserializer INSTANCE = new GooglePlaySubscriptionProductInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return parse(node, context);
	}

	public GooglePlaySubscriptionProductInfo parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		if (node == null || node.isNull()) {
			return null;
		} else if (!node.isObject()) {
			// For example, a JSON array here is reported as "cannot construct
			// GooglePlaySubscriptionProductInfo object with ARRAY" when strict, and just returns
			// null when lenient.
			if (context.strictFormat) {
				throw new InvalidFormatException("cannot construct GooglePlaySubscriptionProductInfo object with " + node.getNodeType(), node.asText(),
						GooglePlaySubscriptionProductInfo.class);
			} else {
				return null;
			}
		} else {
			ObjectNode o = (ObjectNode) node;
			GooglePlaySubscriptionProductInfo value = new GooglePlaySubscriptionProductInfo(
				JsonFields.readString(o, "productId", context),
				JsonFields.readString(o, "type", context),
				JsonFields.readString(o, "period", context),
				JsonFields.readBoxedInteger(o, "discountRate", context),
				JsonFields.readObject(o, "popup", Popup.class, PopupDeserializer.INSTANCE, context),
				JsonFields.readObject(o, "periodicRewardGrant", GooglePlayPeriodicRewardGrant.class, GooglePlayPeriodicRewardGrantDeserializer.INSTANCE, context),
				JsonFields.readBoxedLong(o, "totalGemsAmount", context),
				JsonFields.readBoxedLong(o, "instantGemsAmount", context)
			);
			return value;
		}
	}
}
