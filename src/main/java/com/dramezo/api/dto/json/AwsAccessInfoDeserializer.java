/*
 * Builds an AwsAccessInfo from a JSON object. The nested "awsTemporaryToken" object goes through
 * AwsTemporaryTokenDeserializer.instance, and six string fields give bucket names and object-name
 * prefixes for screenshots, reports and profiles. Null, JSON null and, when strictFormat is off,
 * any non-object input all yield null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AwsAccessInfo;
import com.dramezo.api.dto.AwsTemporaryToken;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AwsAccessInfoDeserializer implements Deserializer {

	public static final AwsAccessInfoDeserializer instance = new AwsAccessInfoDeserializer();

	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return fromJson(node, context);
	}

	public AwsAccessInfo fromJson(JsonNode jsonValue, DeserializeOptions context) throws JsonProcessingException {
		if (jsonValue == null || jsonValue.isNull()) {
			return null;
		}

		if (!jsonValue.isObject()) {
			if (!context.strictFormat) {
				return null;
			}

			throw new InvalidFormatException("cannot construct AwsAccessInfo object with " + jsonValue.getNodeType(), jsonValue.asText(), AwsAccessInfo.class);
		}

		ObjectNode jsonObject = (ObjectNode)jsonValue;
		
		// The arguments are positional and six of them are strings, so swapping two keys still
		// compiles; keep this order matched to the AwsAccessInfo constructor. The same context is
		// passed into the nested token read.
		AwsAccessInfo results = new AwsAccessInfo(JsonFields.readObject(jsonObject, "awsTemporaryToken", AwsTemporaryToken.class, AwsTemporaryTokenDeserializer.instance, context), 
		JsonFields.readString(jsonObject, "s3ScreenshotBucketName", context), 
		JsonFields.readString(jsonObject, "s3ScreenshotObjectNamePrefix", context), 
		JsonFields.readString(jsonObject, "s3ReportBucketName", context), 
		JsonFields.readString(jsonObject, "s3ReportObjectNamePrefix", context), 
		JsonFields.readString(jsonObject, "s3ProfileBucketName", context), 
		JsonFields.readString(jsonObject, "s3ProfileObjectNamePrefix", context));

		return results;
	}

	
}
