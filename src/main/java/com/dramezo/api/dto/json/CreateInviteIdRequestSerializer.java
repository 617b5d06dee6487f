/*
 * Turns a CreateInviteIdRequest into a Jackson tree. A null request becomes a JSON null node; any
 * other request becomes an object holding numFriendsInvited and inviteMessageCode taken from its
 * getters.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.CreateInviteIdRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CreateInviteIdRequestSerializer implements Serializer<CreateInviteIdRequest> {
    public static final CreateInviteIdRequestSerializer INSTANCE = new CreateInviteIdRequestSerializer();
    
    @Override
    public JsonNode serialize(CreateInviteIdRequest value, JsonNodeFactory nodeFactory, SerializeOptions options) throws JsonProcessingException {
        final JsonNode root;
        if (value == null) {
            root = nodeFactory.nullNode();
        } else {
            final ObjectNode ret = nodeFactory.objectNode();
            root = ret;
            // Jackson object nodes keep insertion order, so the output lists numFriendsInvited
            // before inviteMessageCode.
            ret.put("numFriendsInvited", value.getNumFriendsInvited());
            ret.put("inviteMessageCode", value.getInviteMessageCode());
        }
        return root;
    }
}
