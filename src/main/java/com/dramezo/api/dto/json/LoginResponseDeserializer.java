/*
 * Maps the login reply JSON object onto a LoginResponse, the largest payload in this group. Scalar
 * fields are read directly, and each nested object or array goes to its own deserializer's shared
 * INSTANCE through the JsonFields helpers. Every helper call gets the same DeserializeOptions, so
 * the caller's strict-format choice applies at every level of nesting. Null input gives null, and
 * a non-object node either throws or gives null.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.BackgroundInfo;
import com.dramezo.api.dto.CustomerServiceCenter;
import com.dramezo.api.dto.GemPromotionInfo;
import com.dramezo.api.dto.IceServerInfo;
import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.LoginNotice;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.LoginRewardState;
import com.dramezo.api.dto.MatchSettingsInfo;
import com.dramezo.api.dto.Popup;
import com.dramezo.api.dto.PrivilegedActionInfo;
import com.dramezo.api.dto.PurchasableItem;
import com.dramezo.api.dto.RestrictionInfo;
import com.dramezo.api.dto.StompBrokerInfo;
import com.dramezo.api.dto.UserProfile;
import com.dramezo.api.dto.VersionResponse;
import com.dramezo.api.dto.android.PayssionPaymentMethod;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LoginResponseDeserializer implements Deserializer {
  /**
   * The class holds no fields, so a single shared instance can be reused rather than creating one
   * per call.
   */
  public static final LoginResponseDeserializer INSTANCE = new LoginResponseDeserializer();

  public LoginResponse read(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    if (node == null || node.isNull()) {
      return null;
    }

    // In strict mode the message names the node type; for example, an array input gives "cannot
    // construct LoginResponse object with ARRAY". In lenient mode the method returns null.
    if (!node.isObject()) {
      if (context.strictFormat)
        throw new InvalidFormatException(
            "cannot construct LoginResponse object with " + node.getNodeType(),
                node.asText(),
                LoginResponse.class);
      else
        return null;
    }

    ObjectNode obj = (ObjectNode) node;

    // Arguments are positional and must match the LoginResponse constructor order exactly, so a
    // new field needs its read call inserted at the matching position. Some collections, such as
    // iceServers, use readArray with an array class, while payssionPaymentMethods and the two
    // sticker category lists use readList. featureOptions is read as a map with Object values,
    // unlike gaCustomDimensions and remoteConfig, whose values are String. matchSettingsInfo is
    // decoded by MatchSettingsInfoDecoder; every other nested field uses a *Deserializer instance.
    return new LoginResponse(
            JsonFields.readString(obj, "userId", context),
            JsonFields.readString(obj, "userUniqueId", context),
            JsonFields.readString(obj, "token", context),
            JsonFields.readArray(obj, "iceServers", IceServerInfo[].class, IceServerInfoDeserializer.INSTANCE, context),
            JsonFields.readObject(obj, "stompBrokerInfo", StompBrokerInfo.class, StompBrokerInfoDeserializer.INSTANCE, context),
            JsonFields.readArray(obj, "loginNotices", LoginNotice[].class, LoginNoticeDeserializer.INSTANCE, context),
            JsonFields.readObject(obj, "gemPromotionInfo", GemPromotionInfo.class, GemPromotionInfoDeserializer.INSTANCE, context),
            JsonFields.readObject(obj, "matchSettingsInfo", MatchSettingsInfo.class, MatchSettingsInfoDecoder.INSTANCE, context),
            JsonFields.readArray(obj, "privilegedActionInfos", PrivilegedActionInfo[].class, PrivilegedActionInfoDeserializer.INSTANCE, context),
            JsonFields.readArray(obj, "inventoryItems", InventoryItem[].class, InventoryItemDeserializer.INSTANCE, context),
            JsonFields.readArray(obj, "popups", Popup[].class, PopupDeserializer.INSTANCE, context),
            JsonFields.readArray(obj, "purchasableItems", PurchasableItem[].class, PurchasableItemDeserializer.INSTANCE, context),
            JsonFields.readStringMap(obj, "featureOptions", Object.class, context),
            JsonFields.readStringMap(obj, "gaCustomDimensions", String.class, context),
            JsonFields.readObject(obj, "restrictionInfo", RestrictionInfo.class, RestrictionInfoDeserializer.INSTANCE, context),
            JsonFields.readObject(obj, "defaultBackgroundInfo", BackgroundInfo.class, BackgroundInfoDeserializer.INSTANCE, context),
            JsonFields.readObject(obj, "userProfile", UserProfile.class, UserProfileDeserializer.INSTANCE, context),
            JsonFields.readObject(obj, "versionResponse", VersionResponse.class, VersionResponseDeserializer.INSTANCE, context),
            JsonFields.readString(obj, "localizationResourceUrl", context),
            JsonFields.readString(obj, "pushChannelName", context),
            JsonFields.readBoxedBoolean(obj, "userSignedUp", context),
            JsonFields.readObject(obj, "customerServiceCenter", CustomerServiceCenter.class, CustomerServiceCenterDeserializer.INSTANCE, context),
            JsonFields.readList(obj, "payssionPaymentMethods", PayssionPaymentMethod.class, PayssionPaymentMethodDeserializer.INSTANCE, context),
            JsonFields.readList(obj, "inMatchReportableStickerCategories", String.class, JsonFields.STRING_DESERIALIZER, context),
            JsonFields.readList(obj, "inVideoCallReportableStickerCategories", String.class, JsonFields.STRING_DESERIALIZER, context),
            JsonFields.readStringMap(obj, "remoteConfig", String.class, context),
            JsonFields.readObject(obj, "loginRewardState", LoginRewardState.class, LoginRewardStateDeserializer.INSTANCE, context));
  }

  /**
   * This untyped entry point is required by the Deserializer interface and forwards to read. Code
   * that needs a LoginResponse without a cast should call read directly.
   */
  @Override
  public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
    return read(node, context);
  }
}
