/*
 * Writes StickerUsageInfo as a one-key ObjectNode holding "itemId", or as a JSON null node when
 * the input is null; options is accepted but not used.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.StickerUsageInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 스티커 사용 정보를 포함하는 객체를 쓴다.
 */
public class StickerUsageInfoSerializer implements Serializer<StickerUsageInfo> {

	public static final StickerUsageInfoSerializer INSTANCE = new StickerUsageInfoSerializer();

	@Override
	public JsonNode serialize(StickerUsageInfo input, JsonNodeFactory nodeFactory, SerializeOptions options)
			throws JsonProcessingException {
		if (input == null) {
			return nodeFactory.nullNode();
		}

		ObjectNode node = nodeFactory.objectNode();
		// The put overload is chosen by the declared type of getItemId, which decides the JSON
		// type of the written value.
		node.put("itemId", input.getItemId());
		return node;
	}
}
