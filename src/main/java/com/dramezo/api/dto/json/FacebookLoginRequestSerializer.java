/*
 * Writes a FacebookLoginRequest as a JSON object with the token, Facebook id, country, language,
 * location, device, version, invite id and settings. Unlike FacebookLoginRequest2Serializer, it
 * emits no localeInfo, position, background or accountKitCode keys. Nested parts go through
 * JsonFields.serialize with their own serializers.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FacebookLoginRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FacebookLoginRequestSerializer implements Serializer<FacebookLoginRequest>{
  public static final FacebookLoginRequestSerializer INSTANCE = new FacebookLoginRequestSerializer();

  @Override
  public JsonNode serialize(FacebookLoginRequest src, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
    // A null request yields JSON null.
    if (src == null) {
      return nodeFactory.nullNode();
    }

    // Keys come out in the order of the puts below, since ObjectNode preserves insertion order.
    ObjectNode result = nodeFactory.objectNode();
    {
      result.put("accessToken", src.getAccessToken()); 
    }
    {
      result.put("facebookId", src.getFacebookId()); 
    }
    {
      result.put("country", src.getCountry()); 
    }
    {
      result.put("language", src.getLanguage()); 
    }
    {
      // Of the position data, only location is written; this request has no position key.
      result.put("location", JsonFields.serialize(src.getLocation(), nodeFactory, SimpleLocationSerializer.INSTANCE, context)); 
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
      result.put("inviteId", src.getInviteId()); 
    }
    {
      // The settings objects share this call's nodeFactory and context.
      result.put("userSettings", JsonFields.serialize(src.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context)); 
    }
    {
      result.put("clientProperties", JsonFields.serialize(src.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, context)); 
    }
    {
      result.put("clientSideUserSettings", JsonFields.serialize(src.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, context)); 
    }

    return result;
  }
}
