/*
 * Rebuilds a PeerProfile from a JSON object node after the usual null and non-object checks. All
 * thirty-six fields are read in one constructor call. Flat strings, ints, longs and booleans go
 * through JsonFields. Nested objects and one array go through the Location, Position,
 * BackgroundInfo, InterestInfo and InstagramIntegrationInfo deserializers. The same options object
 * is handed to every JsonFields call, including those given a nested deserializer.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.BackgroundInfo;
import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.dramezo.api.dto.InterestInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.Position;
import com.dramezo.api.event.broker.PeerProfile;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PeerProfileDeserializer implements Deserializer<PeerProfile> {

    public static final PeerProfileDeserializer INSTANCE = new PeerProfileDeserializer();

    @Override
    public PeerProfile deserialize(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        return readPeerProfile(node, options);
    }

    public PeerProfile readPeerProfile(JsonNode node, DeserializeOptions options) throws JsonProcessingException {
        // Null is checked first, so a missing or JSON-null profile returns null without touching
        // options.
        if (node == null || node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            // Example: given a JSON array instead of an object, strictFormat true throws
            // InvalidFormatException naming PeerProfile, and false returns null, so the caller
            // sees no profile.
            if (options.strictFormat) {
                throw new InvalidFormatException(
                        "cannot construct PeerProfile object with " + node.getNodeType(),
                        node.asText(), PeerProfile.class);
            } else {
                return null;
            }
        }

        ObjectNode objectNode = (ObjectNode) node;

        // Arguments are matched by position only, so this list must follow the PeerProfile
        // constructor's parameter order exactly. With so many neighbouring strings and booleans, a
        // swap such as sayHi with sayCompliment would still compile and misplace data. Arguments
        // are evaluated left to right, so if any read throws, later fields are not read and no
        // PeerProfile is built. Some numbers use readInt or readLong and others the boxed readers,
        // and each must match its parameter's type. interestInfos is the only array, read as
        // InterestInfo[] with the same deserializer used for mutualInterest.
        return new PeerProfile(

                JsonFields.readString(objectNode, "uid", options),

                JsonFields.readString(objectNode, "loginType", options),

                JsonFields.readString(objectNode, "simpleName", options),

                JsonFields.readString(objectNode, "gender", options),

                JsonFields.readString(objectNode, "country", options),

                JsonFields.readString(objectNode, "language", options),

                JsonFields.readObject(objectNode, "location", Location.class, LocationDeserializer.INSTANCE, options),

                JsonFields.readObject(objectNode, "position", Position.class, PositionDeserializer.INSTANCE, options),

                JsonFields.readBoolean(objectNode, "screenshotAllowed", options),

                JsonFields.readBoolean(objectNode, "requestFriendAllowed", options),

                JsonFields.readBoolean(objectNode, "highDefinitionVideo", options),

                JsonFields.readInt(objectNode, "maxVideoBandwidthKbps", options),

                JsonFields.readString(objectNode, "sayHi", options),

                JsonFields.readString(objectNode, "sayCompliment", options),

                JsonFields.readString(objectNode, "sayAskFriend", options),

                JsonFields.readString(objectNode, "thumbnailImageUrl", options),

                JsonFields.readString(objectNode, "profileImageUrl", options),

                JsonFields.readLong(objectNode, "coolPoint", options),

                JsonFields.readString(objectNode, "popularity", options),

                JsonFields.readString(objectNode, "profileMessage", options),

                JsonFields.readBoolean(objectNode, "textChatSupported", options),

                JsonFields.readBoolean(objectNode, "faceDetectionRequired", options),

                JsonFields.readBoxedInteger(objectNode, "negotiationTimeoutSeconds", options),

                JsonFields.readObject(objectNode, "backgroundInfo", BackgroundInfo.class, BackgroundInfoDeserializer.INSTANCE, options),

                JsonFields.readBoxedBoolean(objectNode, "hasChoice", options),

                JsonFields.readBoxedInteger(objectNode, "displayDelayMs", options),

                JsonFields.readBoxedBoolean(objectNode, "confirmedVisualAbuse", options),

                JsonFields.readBoxedBoolean(objectNode, "confirmedToplessAbuse", options),

                JsonFields.readObject(objectNode, "mutualInterest", InterestInfo.class, InterestInfoDeserializer.INSTANCE, options),

                JsonFields.readArray(objectNode, "interestInfos", InterestInfo[].class, InterestInfoDeserializer.INSTANCE, options),

                JsonFields.readObject(objectNode, "instagramIntegrationInfo", InstagramIntegrationInfo.class, InstagramIntegrationInfoDeserializer.INSTANCE, options),

                JsonFields.readString(objectNode, "monitorability", options),

                JsonFields.readBoxedBoolean(objectNode, "pseudoAnswerPeerCueTopic", options),

                JsonFields.readBoxedInteger(objectNode, "age", options),

                JsonFields.readBoxedInteger(objectNode, "uniqueProfile", options),

                JsonFields.readBoxedLong(objectNode, "goodCount", options)

        );
    }

}
