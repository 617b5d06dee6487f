/*
 * Assembles a VideoCallInfo from a JSON object by reading ten fields and handing the nested parts
 * to their own deserializers: friend info, signaling info, peer locale info and an array of
 * updated inventory items. VideoCallCreatedDeserializer passes this class's INSTANCE for its
 * videoCallInfo field. A missing source gives null, and a non-object node gives null or an
 * exception depending on strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.LocaleInfo;
import com.dramezo.api.dto.SignalingInfo;
import com.dramezo.api.dto.SimpleFriendInfo;
import com.dramezo.api.dto.VideoCallInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class VideoCallInfoDeserializer implements Deserializer{

	public static final VideoCallInfoDeserializer INSTANCE = new VideoCallInfoDeserializer();
	
	@Override
	public Object deserialize(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		return parseVideoCallInfo(source, options);
	}
	
	public VideoCallInfo parseVideoCallInfo(JsonNode source, DeserializeOptions options) throws JsonProcessingException {
		VideoCallInfo target = null;
		
		if (source != null && !source.isNull()) {
			if (source.isObject()) {
				ObjectNode node = (ObjectNode) source;
				SimpleFriendInfo __friendInfo = JsonFields.readObject(node, "friendInfo", SimpleFriendInfo.class, SimpleFriendInfoDeserializer.INSTANCE, options);
				long __messageSeqNo = JsonFields.readLong(node, "messageSeqNo", options);
				SignalingInfo __signalingInfo = JsonFields.readObject(node, "signalingInfo", SignalingInfo.class, SignalingInfoDeserializer.INSTANCE, options);
				// Both the InventoryItem[] class and InventoryItemDeserializer are passed, so the
				// helper can build a typed array from the updatedItems node.
				InventoryItem[] __updatedItems = JsonFields.readArray(node, "updatedItems", InventoryItem[].class, InventoryItemDeserializer.INSTANCE, options);
				// highDefinitionVideo and initiator are primitives and cannot be null, whereas the
				// three Boolean flags below are boxed and can be.
				boolean __highDefinitionVideo = JsonFields.readBoolean(node, "highDefinitionVideo", options);
				boolean __initiator = JsonFields.readBoolean(node, "initiator", options);
				LocaleInfo __peerLocaleInfo = JsonFields.readObject(node, "peerLocaleInfo", LocaleInfo.class, LocaleInfoDeserializer.INSTANCE, options);
				Boolean __chatNotSupported = JsonFields.readBoxedBoolean(node, "chatNotSupported", options);
				Boolean __verboseIceCandidatesOnly = JsonFields.readBoxedBoolean(node, "verboseIceCandidatesOnly", options);
				Boolean __canTranslateTextChat = JsonFields.readBoxedBoolean(node, "canTranslateTextChat", options);
				// The call is positional, and adjacent flag arguments share a type, so a swap
				// would still compile; this order must match the VideoCallInfo constructor
				// exactly.
				target = new VideoCallInfo(__friendInfo, __messageSeqNo, __signalingInfo, __updatedItems, __highDefinitionVideo, __initiator, __peerLocaleInfo, __chatNotSupported, __verboseIceCandidatesOnly, __canTranslateTextChat);
			} else if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct VideoCallInfo object with " + source.getNodeType(), source.asText(), VideoCallInfo.class);
			}
		}
		
		return target;
	}

}
