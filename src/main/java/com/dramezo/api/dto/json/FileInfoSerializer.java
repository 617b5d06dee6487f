/*
 * Turns a FileInfo into a Jackson JSON tree. A null target becomes a JSON null node. Any other
 * target becomes an object node holding the bucket name, object name and MD5 hash under fixed
 * keys. The shared INSTANCE lets other serializers, such as the friend image request one, nest
 * file info inside their own output.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FileInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FileInfoSerializer implements Serializer<FileInfo> {

    public static final FileInfoSerializer INSTANCE = new FileInfoSerializer();

    @Override
    public JsonNode serialize(final FileInfo target, final JsonNodeFactory nodeFactory,
            final SerializeOptions context) throws JsonProcessingException {
        JsonNode node = null;
        if (target == null)
            node = nodeFactory.nullNode();
        else {
            ObjectNode objectNode = nodeFactory.objectNode();
            node = objectNode;
            // These three keys are written exactly as given, so the receiving side has to read
            // bucketName, objectName and md5Hash under these spellings.
            objectNode.put("bucketName", target.getBucketName());
            objectNode.put("objectName", target.getObjectName());
            objectNode.put("md5Hash", target.getMd5Hash());
        }
        return node;
    }

}
