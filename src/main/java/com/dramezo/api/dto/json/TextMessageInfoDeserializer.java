/*
 * Reads a JsonNode into a TextMessageInfo, the element type that
 * TextMessageGetResponseDeserializer uses for each entry of its "textMessageInfos" array. Eleven
 * keys are read with JsonFields in constructor order: a long sequence number, two booleans, a
 * date, five strings and two nested objects. Each nested object goes through its own reader, with
 * the same options.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.TextMessageInfo;
import com.dramezo.api.dto.VideoCallStatus;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 텍스트 메시지 하나를 표현하는 객체를 읽는다.
 */
public class TextMessageInfoDeserializer implements Deserializer {

	public static final TextMessageInfoDeserializer INSTANCE = new TextMessageInfoDeserializer();

	@Override
	public Object deserialize(JsonNode root, DeserializeOptions options) throws JsonProcessingException {
		return readTextMessageInfo(root, options);
	}

	public TextMessageInfo readTextMessageInfo(JsonNode root, DeserializeOptions options)
			throws JsonProcessingException {
		if (root == null || root.isNull()) {
			return null;
		}
		// Under strictFormat a non-object node, for example the number 5, raises
		// InvalidFormatException naming NUMBER with the value "5"; otherwise null is returned.
		if (!root.isObject()) {
			if (options.strictFormat) {
				throw new InvalidFormatException("cannot construct TextMessageInfo object with " + root.getNodeType(),
						root.asText(), TextMessageInfo.class);
			} else {
				return null;
			}
		}

		// In read order, the sequence number and sentByMe come first, mediaInfo is sixth,
		// videoCallStatus is ninth and translatedMessage is last.
		ObjectNode node = (ObjectNode) root;
		// There are eleven positional arguments and many are strings, so a misordering compiles
		// silently. MediaInfoDecoder decodes mediaInfo. The "videoCallStatus" key is decoded into
		// VideoCallStatus by VideoCallStatusDeserializer.
		return new TextMessageInfo(JsonFields.readLong(node, "messageSeqNo", options),
				JsonFields.readBoolean(node, "sentByMe", options),
				JsonFields.readDate(node, "dateMessageSent", options),
				JsonFields.readString(node, "messageContent", options),
				JsonFields.readString(node, "title", options),
				// mediaInfo
				JsonFields.readObject(node, "mediaInfo", MediaInfo.class, MediaInfoDecoder.INSTANCE, options),
				JsonFields.readString(node, "buttonCaption", options),
				JsonFields.readString(node, "linkUrl", options),
				// videoCallStatus
				JsonFields.readObject(node, "videoCallStatus", VideoCallStatus.class,
						VideoCallStatusDeserializer.INSTANCE, options),
				JsonFields.readBoxedBoolean(node, "systemMessage", options),
				JsonFields.readString(node, "translatedMessage", options));
	}
}
