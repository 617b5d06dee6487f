/*
 * Encodes a match report carrying a list of files: matchId, fileInfos, reportType and
 * reportMethod, with a null report written as a JSON null node.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MultiImageMatchReportRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Encodes a match report carrying several files; fileInfos goes through JsonFields.serialize
 * with FileInfoSerializer, as the single fileInfo does in MessageReportRequestEncoder.
 */
public class MultiImageMatchReportRequestEncoder implements Serializer<MultiImageMatchReportRequest> {

	public static final MultiImageMatchReportRequestEncoder INSTANCE = new MultiImageMatchReportRequestEncoder();

	@Override
	public JsonNode serialize(final MultiImageMatchReportRequest value, final JsonNodeFactory nodeFactory, final SerializeOptions options)
			throws JsonProcessingException {
		if (value == null) {
			return nodeFactory.nullNode();
		}
		final ObjectNode node = nodeFactory.objectNode();
		node.put("matchId", value.getMatchId());
		// JsonFields.serializeList encodes the list with FileInfoSerializer into one JsonNode
		// placed under fileInfos; options flow down so the elements are written with the same
		// settings.
		node.put("fileInfos", JsonFields.serializeList(value.getFileInfos(), nodeFactory, FileInfoSerializer.INSTANCE, options));
		node.put("reportType", value.getReportType());
		node.put("reportMethod", value.getReportMethod());
		return node;
	}

}
