/*
 * Converts a FacebookSignUpRequest into a JSON object for sign-up with a Facebook account. It
 * holds the token and Facebook id, country and language, locale, position and location, device and
 * version data, invite id, birth year, email, gender, other account values, settings and the
 * background flag. Nested objects go to JsonFields.serialize with their serializer singletons and
 * this call's nodeFactory and context.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.FacebookSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FacebookSignUpRequestSerializer implements Serializer<FacebookSignUpRequest>{
  public static final FacebookSignUpRequestSerializer INSTANCE = new FacebookSignUpRequestSerializer();

  @Override
  public JsonNode serialize(FacebookSignUpRequest src, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
    // A null request becomes JSON null, not {}.
    if (src == null) {
      return nodeFactory.nullNode();
    }

    // Keys appear in put order, since ObjectNode preserves insertion order. userSettings and
    // background come last.
    ObjectNode result = nodeFactory.objectNode();
    {
      // If the token is a null String, ObjectNode.put stores a JSON null, keeping the key in the
      // output.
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
      result.put("localeInfo", JsonFields.serialize(src.getLocaleInfo(), nodeFactory, LocaleInfoSerializer.INSTANCE, context)); 
    }
    {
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
      result.put("inviteId", src.getInviteId()); 
    }
    {
      // Each nested part shares this call's nodeFactory and context.
      result.put("clientProperties", JsonFields.serialize(src.getClientProperties(), nodeFactory, ClientPropertiesSerializer.INSTANCE, context)); 
    }
    {
      result.put("clientSideUserSettings", JsonFields.serialize(src.getClientSideUserSettings(), nodeFactory, ClientSideUserSettingsSerializer.INSTANCE, context)); 
    }
    {
      // birthYear, email and gender are copied from the getters without checks here.
      result.put("birthYear", src.getBirthYear()); 
    }
    {
      result.put("email", src.getEmail()); 
    }
    {
      result.put("accountKitCode", src.getAccountKitCode()); 
    }
    {
      result.put("azarId", src.getAzarId()); 
    }
    {
      result.put("gender", src.getGender()); 
    }
    {
      result.put("userSettings", JsonFields.serialize(src.getUserSettings(), nodeFactory, UserSettingsSerializer.INSTANCE, context)); 
    }
    {
      result.put("background", src.isBackground()); 
    }

    return result;
  }
}
