/*
 * Converts an EmailLoginRequest into a Jackson ObjectNode with one key per getter. Plain values go
 * in directly. Position, location, localeInfo, userSettings, clientProperties and
 * clientSideUserSettings are built by JsonFields.serialize, each with its own serializer instance,
 * sharing this call's nodeFactory and context.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.EmailLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class EmailLoginRequestSerializer implements Serializer<EmailLoginRequest>{
  public static final EmailLoginRequestSerializer INSTANCE = new EmailLoginRequestSerializer();

  @Override
  public JsonNode serialize(EmailLoginRequest src, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
    // A null request becomes a JSON null node, not an empty object.
    if (src == null) {
      return nodeFactory.nullNode();
    }

    // ObjectNode keeps insertion order, so the output keys appear in the order of the put calls
    // below.
    ObjectNode result = nodeFactory.objectNode();
    {
      // If the email is a null String, ObjectNode.put stores a JSON null instead of dropping the
      // key.
      result.put("email", src.getEmail()); 
    }
    {
      result.put("password", src.getPassword()); 
    }
    {
      // Nested values pass through JsonFields.serialize with their matching serializer. Their
      // layout is set by PositionSerializer and the other serializers, not here.
      result.put("position", JsonFields.serialize(src.getPosition(), nodeFactory, PositionSerializer.INSTANCE, context)); 
    }
    {
      result.put("location", JsonFields.serialize(src.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, context)); 
    }
    {
      result.put("localeInfo", JsonFields.serialize(src.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, context)); 
    }
    {
      result.put("language", src.getLanguage()); 
    }
    {
      result.put("deviceId", src.getDeviceId()); 
    }
    {
      result.put("timeZoneId", src.getTimeZoneId()); 
    }
    {
      result.put("versionCode", src.getVersionCode()); 
    }
    {
      result.put("userSettings", JsonFields.serialize(src.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context)); 
    }
    {
      result.put("clientProperties", JsonFields.serialize(src.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, context)); 
    }
    {
      result.put("clientSideUserSettings", JsonFields.serialize(src.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, context)); 
    }
    {
      result.put("background", src.isBackground()); 
    }
    {
      result.put("country", src.getCountry()); 
    }

    return result;
  }
}
