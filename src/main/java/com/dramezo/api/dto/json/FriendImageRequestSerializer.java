/*
 * Writes a FriendImageRequest as a JSON object tree. The tree holds the friend id and, for both
 * the peer and the user, an availability flag next to a nested file info. A null request becomes a
 * JSON null node. Each nested file info goes through JsonFields.serialize with the
 * FileInfoSerializer singleton, using the same node factory and options as the outer object.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FriendImageRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FriendImageRequestSerializer implements Serializer<FriendImageRequest> {

    public static final FriendImageRequestSerializer INSTANCE = new FriendImageRequestSerializer();

    @Override
    public JsonNode serialize(final FriendImageRequest target, final JsonNodeFactory nodeFactory,
            final SerializeOptions context) throws JsonProcessingException {
        JsonNode node = null;
        if (target == null)
            node = nodeFactory.nullNode();
        else {
            ObjectNode objectNode = nodeFactory.objectNode();
            node = objectNode;
            objectNode.put("friendId", target.getFriendId());
            objectNode.put("peerImageAvailable", target.isPeerImageAvailable());
            // The nested node is built from the same factory, so the whole tree comes from one
            // JsonNodeFactory. Each availability flag is written just before its matching file
            // info, with the peer pair ahead of the user pair.
            objectNode.put("peerImageFileInfo", JsonFields.serialize(target.getPeerImageFileInfo(), nodeFactory, FileInfoSerializer.INSTANCE, context));
            objectNode.put("userImageAvailable", target.isUserImageAvailable());
            objectNode.put("userImageFileInfo", JsonFields.serialize(target.getUserImageFileInfo(), nodeFactory, FileInfoSerializer.INSTANCE, context));
        }
        return node;
    }

}
