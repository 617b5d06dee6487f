/*
 * Writes an EmailSignUpRequest as a JSON object for sign-up. It holds credentials, gender, birth
 * year, country and language, device and time zone data, invite and system-account values, and
 * nested locale, position, location and settings objects. Nested parts go through
 * JsonFields.serialize with their own serializer and this call's nodeFactory and context.
 * Everything else is put directly from the getters.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.EmailSignUpRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class EmailSignUpRequestSerializer implements Serializer<EmailSignUpRequest>{
  public static final EmailSignUpRequestSerializer INSTANCE = new EmailSignUpRequestSerializer();

  @Override
  public JsonNode serialize(EmailSignUpRequest src, JsonNodeFactory nodeFactory, SerializeOptions context) throws JsonProcessingException {
    // Null input yields JSON null, so callers get a node either way.
    if (src == null) {
      return nodeFactory.nullNode();
    }

    // Keys are written in the order of the puts below, since ObjectNode preserves insertion order.
    // Reordering the blocks changes the emitted JSON text but not its meaning.
    ObjectNode result = nodeFactory.objectNode();
    {
      result.put("email", src.getEmail()); 
    }
    {
      result.put("password", src.getPassword()); 
    }
    {
      result.put("gender", src.getGender()); 
    }
    {
      // birthYear is written as the getter returns it, with no range check here.
      result.put("birthYear", src.getBirthYear()); 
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
      result.put("systemAccount", src.getSystemAccount()); 
    }
    {
      result.put("inviteId", src.getInviteId()); 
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

    return result;
  }
}
