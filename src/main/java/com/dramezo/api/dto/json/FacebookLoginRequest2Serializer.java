/*
 * Converts a FacebookLoginRequest2 into a Jackson ObjectNode. It holds the access token, Facebook
 * id, locale, position, location, device, version, settings, accountKitCode and country. Nested
 * objects are produced by JsonFields.serialize with their own serializer singletons, using this
 * call's nodeFactory and context. Plain values are put directly.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FacebookLoginRequest2;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FacebookLoginRequest2Serializer implements Serializer<FacebookLoginRequest2>{
  public static final FacebookLoginRequest2Serializer INSTANCE = new FacebookLoginRequest2Serializer();

  @Override
  public JsonNode serialize(FacebookLoginRequest2 src, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
    // Null input maps to JSON null rather than an empty object.
    if (src == null) {
      return nodeFactory.nullNode();
    }

    // Output key order follows the put calls, because ObjectNode keeps insertion order. Here
    // userSettings is written last.
    ObjectNode result = nodeFactory.objectNode();
    {
      // If the token is a null String, ObjectNode.put stores a JSON null, so the key stays in the
      // output.
      result.put("accessToken", src.getAccessToken()); 
    }
    {
      result.put("facebookId", src.getFacebookId()); 
    }
    {
      result.put("localeInfo", JsonFields.serialize(src.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, context)); 
    }
    {
      result.put("language", src.getLanguage()); 
    }
    {
      // position and location use separate serializers, PositionSerializer and
      // SimpleLocationSerializer.
      result.put("position", JsonFields.serialize(src.getPosition(), nodeFactory, PositionSerializer.INSTANCE, context)); 
    }
    {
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
      result.put("clientProperties", JsonFields.serialize(src.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, context)); 
    }
    {
      result.put("clientSideUserSettings", JsonFields.serialize(src.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, context)); 
    }
    {
      result.put("background", src.isBackground()); 
    }
    {
      result.put("accountKitCode", src.getAccountKitCode()); 
    }
    {
      result.put("country", src.getCountry()); 
    }
    {
      result.put("userSettings", JsonFields.serialize(src.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context)); 
    }

    return result;
  }
}
