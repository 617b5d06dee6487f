/*
 * Maps a tree node onto InviteFriendsInfo with two strings and a boxed integer, following the same
 * rules as the other object deserializers: null or JSON null gives null, and a node that is not an
 * object throws only under strictFormat.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.InviteFriendsInfo;
import com.dramezo.api.dto.json.Deserializer.DeserializeOptions;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class InviteFriendsInfoDeserializer implements Deserializer {

    public final static InviteFriendsInfoDeserializer INSTANCE = new InviteFriendsInfoDeserializer();

    @Override
    public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        return parseInviteFriendsInfo(node, context);
    }

    public InviteFriendsInfo parseInviteFriendsInfo(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        InviteFriendsInfo info = null;

        if (node != null && !node.isNull()) {
            if (!node.isObject()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException(
                            "cannot construct InviteFriendsInfo object with " + node.getNodeType(), node.asText(), InviteFriendsInfo.class);
                }
            } else {
                ObjectNode objectNode = (ObjectNode) node;
                // All three readers return null for a missing key. Under strictFormat,
                // gemsRewarded must be an integral number that fits an int, so 2.5 or 3000000000
                // throws.
                info = new InviteFriendsInfo(
                        JsonFields.readString(objectNode, "inviteMessageFormat", context),
                        JsonFields.readString(objectNode, "inviteMessageCode", context),
                        JsonFields.readBoxedInteger(objectNode, "gemsRewarded", context));
            }
        }

        return info;
    }

}
