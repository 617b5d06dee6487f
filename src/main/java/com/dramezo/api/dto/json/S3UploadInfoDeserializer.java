/*
 * Reads an S3UploadInfo from a JSON object made of a bucket name, an object prefix and a nested
 * awsTemporaryToken object read through AwsTemporaryTokenDeserializer. A missing or JSON-null node
 * yields null; other non-object nodes yield null, or an InvalidFormatException under strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.AwsTemporaryToken;
import com.dramezo.api.dto.S3UploadInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class S3UploadInfoDeserializer implements Deserializer {

	@SuppressWarnings("hiding")
	public static final S3UploadInfoDeserializer INSTANCE = new S3UploadInfoDeserializer();
	
	@Override
	public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
		return readS3UploadInfo(node, context);
	}
	
	public S3UploadInfo readS3UploadInfo(JsonNode jsonNode, DeserializeOptions context) throws JsonProcessingException {
		S3UploadInfo result = null;
		if (jsonNode != null && !jsonNode.isNull()) {
			if (jsonNode.isObject()) {
				ObjectNode node = (ObjectNode)jsonNode;
				String bucketName = JsonFields.readString(node, "bucketName", context);
				String objectPrefix = JsonFields.readString(node, "objectPrefix", context);
				// The nested token reader is AwsTemporaryTokenDeserializer's lowercase instance
				// field, not an INSTANCE constant like the other readers in this package.
				AwsTemporaryToken awsTemporaryToken = JsonFields.readObject(node, "awsTemporaryToken", AwsTemporaryToken.class, AwsTemporaryTokenDeserializer.instance, context);
				
				result = new S3UploadInfo(bucketName, objectPrefix, awsTemporaryToken);
			} else {
				if (context.strictFormat) {
					// With strictFormat set, a JSON array here throws with a message ending in
					// ARRAY; without it the method returns null.
					throw new InvalidFormatException("cannot construct S3UploadInfo object with " + jsonNode.getNodeType(), jsonNode.asText(), S3UploadInfo.class);
				}
			}
		}
		return result;
	}
}
