/*
 * Carries what a client receives after logging in: identity and session token, connection details,
 * shop and inventory data, the user profile and a string-keyed map of feature options, among other
 * groups. Jackson fills it through the annotated constructor and serializes it through the
 * getters, leaving out null properties marked NON_NULL. The string constants are keys for the
 * featureOptions map, plus a few named values for some of those keys; entries are read with
 * getFeatureOption or checked with hasFeatureOption. Every field is final, but arrays, lists and
 * maps are kept and handed out as the same references the constructor received.
 */
package com.dramezo.api.dto;

import com.dramezo.api.dto.android.PayssionPaymentMethod;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Serializable, so instances can go through Java serialization; that only succeeds when every
 * non-null nested object reachable from the fields is serializable as well.
 */
public class LoginResponse implements Serializable {

    /**
     * Key for the ad display mode in featureOptions; the three constants after it are the values
     * named for this key.
     */
    public static final String FEATURE_KEY_ADS_MODE = "FEATURE_ADS_MODE";
    /**
     * The same string NONE is also FEATURE_VALUE_VIDEO_FILTER_NONE, so the value alone does not
     * tell which option it came from; read it under its key.
     */
    public static final String FEATURE_VALUE_ADS_MODE_NONE = "NONE";
    public static final String FEATURE_VALUE_ADS_MODE_BANNER = "BANNER";
    public static final String FEATURE_VALUE_ADS_MODE_MEDIUM_RECTANGLE = "MEDIUM_RECTANGLE";

    /**
     * Keys are matched against featureOptions by exact, case-sensitive string equality, so the
     * string value, not the constant's name, must match what the server sends; both upper snake
     * case and camelCase keys occur.
     */
    public static final String FEATURE_KEY_AD_RELOAD_INTERVAL = "AD_RELOAD_INTERVAL";
    public static final String FEATURE_KEY_AD_DURATION_MS = "AD_DURATION_MS";
    public static final String FEATURE_KEY_PREMIUM_AD_DURATION_MS = "PREMIUM_AD_DURATION_MS";
    public static final String FEATURE_KEY_MATCH_SKIP_PENALTY_AD_DURATION_MS = "MATCH_SKIP_PENALTY_AD_DURATION_MS";
    public static final String FEATURE_KEY_MATCH_SKIP_PENALTY_PREMIUM_AD_DURATION_MS = "MATCH_SKIP_PENALTY_PREMIUM_AD_DURATION_MS";
    /**
     * The constant name ends in _MS but the key string is COOL_BUTTON_DISPLAY_DURATION; likewise
     * the next constant's key is just TIME_TO_ACCEPT.
     */
    public static final String FEATURE_KEY_COOL_BUTTON_DISPLAY_DURATION_MS = "COOL_BUTTON_DISPLAY_DURATION";
    public static final String FEATURE_KEY_IOS_TIME_TO_ACCEPT_MS = "TIME_TO_ACCEPT";
    public static final String FEATURE_KEY_NUM_TIMEOUTS_BEFORE_RESTART = "NUM_TIMEOUTS_BEFORE_RESTART";
    public static final String FEATURE_KEY_TIMEOUT_AUTO_SWIPE  = "TIMEOUT_AUTO_SWIPE";
    public static final String FEATURE_KEY_SIGN_UP_TUTORIAL  = "signUpTutorial";
    public static final String FEATURE_KEY_SIGN_UP_INTEREST  = "signUpInterest";
    public static final String FEATURE_KEY_ENABLE_INTEREST = "enableInterest";
    public static final String FEATURE_KEY_SHOW_SUGGESTED_INTEREST_INTERVAL = "showSuggestedInterestInterval";
    public static final String FEATURE_KEY_RECONNECT_MIN_MATCH_DURATION_MS = "reconnectMatchDurationThreshold";
    public static final String FEATURE_KEY_REGION_FILTER_STRING_BALANCE = "regionStringBalanced";
    public static final String FEATURE_KEY_REGION_FILTER_STRING_GLOBAL = "regionStringGlobal";

    public static final String FEATURE_KEY_BLOCK_SCREENSHOT = "blockScreenshot";
    public static final String FEATURE_KEY_DEFAULT_FACIAL_BLUR = "defaultFacialBlur";
    /**
     * Has the same value as the deprecated FEATURE_GENDER below, so either constant reads the same
     * map entry.
     */
    public static final String FEATURE_KEY_GENDER = "FEATURE_GENDER";

    /**
     * Values for these threshold and timing keys arrive untyped like every featureOptions entry,
     * so a number may come back as Integer or Double depending on how the JSON writes it.
     */
    public static final String FEATURE_KEY_SAFEMATCH_BLUR_CONFIDENCE_THRESHOLD = "blurThreshold";
    public static final String FEATURE_KEY_SAFEMATCH_AUTO_REPORT_CONFIDENCE_THRESHOLD = "autoReportThreshold";
    public static final String FEATURE_KEY_SAFEMATCH_AUTO_REPORT_POPUP_DURATION_MS = "autoReportPopupDurMs";
    public static final String FEATURE_KEY_SAFEMATCH_AUTO_REPORT_DURATION_LIMIT_MS = "autoReportDurationLimitMs";
    public static final String FEATURE_KEY_FILTER_TUTORIAL_TRIGGER_INTERVAL_HOURS = "filterTutorialInterval";

    public static final String FEATURE_KEY_TIMEOUT_COUNT_FOR_DISPLAY_BACK_TO_MATCH_POPUP = "timeoutCountForBackToMatchPopup";
    public static final String FEATURE_KEY_MATCH_COUNT_FOR_DISPLAY_AUTO_MATCH_POPUP = "matchCountForAutoMatchPopup";
    public static final String FEATURE_KEY_ENABLE_TO_DISPLAY_AUTO_MATCH_POPUP_WHEN_LOGIN = "displayAutoMatchPopupWhenLogin";
    public static final String FEATURE_KEY_DISABLE_RELAY_CHECK = "disableRelayCheck";

    public static final String FEATURE_KEY_SWIPE_DISABLED_DURATION_MS = "swipeDisabledDurationMs";
    public static final String FEATURE_KEY_PREMIUM_SWIPE_DISABLED_DURATION_MS = "psdd";
    public static final String FEATURE_KEY_ICE_CONNECT_NO_SWIPE_DURATION_MS = "iceConnectNoSwipeDurationMs";
    public static final String FEATURE_KEY_DELAY_TIME_TO_SEND_FACE_DATA_AFTER_MATCH_MS = "delayTimeToSendFaceDataMs";

    public static final String FEATURE_KEY_ENABLE_KOREA_TOS_POPUP = "koreaEnableTosPopup";

    /**
     * Deprecated alias whose value equals FEATURE_KEY_GENDER; switching code to that constant
     * changes no lookup.
     */
    @Deprecated
    public static final String FEATURE_GENDER = "FEATURE_GENDER"; 

    public static final String FEATURE_KEY_INTERPRETATION_INITIAL_DELAY_MS = "INTERPRETATION_INITIAL_DELAY_MS";

    /**
     * Key for the video filter mode; the three constants after it are the values named for it.
     */
    public static final String FEATURE_KEY_VIDEO_FILTER_MODE = "VIDEO_FILTER_MODE";
    public static final String FEATURE_VALUE_VIDEO_FILTER_NONE = "NONE";
    public static final String FEATURE_VALUE_VIDEO_FILTER_ALL = "ALL";
    public static final String FEATURE_VALUE_VIDEO_FILTER_SAFE = "SAFE";
    public static final String FEATURE_KEY_MAX_INTERPRETATIONS_PER_MATCH = "MAX_INTERPRETATIONS_PER_MATCH";

    /**
     * An int of 3*1000 = 3000 milliseconds kept beside FEATURE_KEY_IOS_TIME_TO_ACCEPT_MS; it is
     * not a map entry, and nothing in this class applies it.
     */
    public static final int FEATURE_DEFAULT_IOS_TIME_TO_ACCEPT_MS = 3*1000;

    public static final String FEATURE_KEY_APPRATE_SHOW = "APPRATE_SHOW";
    public static final String FEATURE_KEY_APPRATE_MIN_LAUNCHES = "APPRATE_MIN_LAUNCHES";
    public static final String FEATURE_KEY_APPRATE_REMIND_INTERVAL = "APPRATE_REMIND_INTERVAL";
    public static final String FEATURE_KEY_AUTO_COOL_MATCH_INTERVAL = "AUTO_COOL_MATCH_INTERVAL";

    public static final String FEATURE_KEY_INVITE_FRIENDS_MENU_SHOW = "INVITE_FRIENDS_MENU_SHOW";
    public static final String FEATURE_KEY_INVITE_FRIENDS_ONSIGNUP_SHOW = "INVITE_FRIENDS_ONSIGNUP_SHOW";
    public static final String FEATURE_KEY_INVITE_FRIENDS_ONSIGNUP_REWARD_GEMS = "INVITE_FRIENDS_ONSIGNUP_REWARD_GEMS";
    public static final String FEATURE_KEY_GPS_AGREEMENT  = "gpsAgreement";

    public static final String FEATURE_KEY_DISABLE_INVITE_LINK ="DISABLE_INVITE_LINK";
    public static final String FEATURE_KEY_DISABLE_STICKER_SHOP ="DISABLE_STICKER_SHOP";
    public static final String FEATURE_KEY_ENABLE_FACEBOOK_FRIENDS ="ENABLE_FACEBOOK_FRIENDS";
    public static final String FEATURE_KEY_ENABLE_TAPJOY ="ENABLE_TAPJOY";

    public static final String FEATURE_KEY_FACES_ON_MATCH = "FACES_ON_MATCH";

    public static final String FEATURE_KEY_DEFAULT_FILTER = "DEFAULT_FILTER";
    public static final String FEATURE_KEY_FACE_RECOGNITION = "FACE_RECOGNITION";

    public static final String FEATURE_KEY_SHOW_EFFECT_MENU_WHEN_UNUSED_FOR_N_MATCHES  = "SHOW_EFFECT_MENU_WHEN_UNUSED_FOR_N_MATCHES";

    public static final String FEATURE_KEY_GEM_SHOP_CARD_VIEW = "gemShopCardView";

    public static final String FEATURE_KEY_ONE_CLICK_ABUSE_REPORT = "oneClickReport";

    public static final String FEATURE_KEY_GIFT_COOLTIME_MS = "giftCooltimeMs";
    public static final String FEATURE_KEY_ENABLE_GIFT = "enableGift";
    public static final String FEATURE_KEY_INSTANT_GEM_AMOUNT = "instantGemAmount";
    public static final String FEATURE_KEY_INSTANT_GEM_PRODUCT_ID = "instantGemProductId";
    public static final String FEATURE_KEY_GIFT_INSTANT_GEM_AMOUNT = "giftInstantGemAmount";
    public static final String FEATURE_KEY_INSTANT_GEM_NO_BACK = "instantGemNoBack";
    public static final String FEATURE_KEY_GIFT_INSTANT_GEM_PRODUCT_ID = "giftInstantGemProductId";
    public static final String FEATURE_KEY_GOOGLE_PLAY_GEM_SUBSCRIPTION_ENABLED = "googlePlayGemSubscriptionEnabled";
    public static final String FEATURE_KEY_PROFILE_MESSAGE_SHOW = "PROFILE_MESSAGE_SHOW";
    public static final String FEATURE_KEY_SHOW_GENDER_POPUP = "SHOW_GENDER_POPUP";

    public static final String FEATURE_KEY_ENABLE_PRE_MATCH_STICKER_SETTINGS_REPORTING = "preMatchStickerUsageReporting";
    public static final String FEATURE_KEY_ENABLE_SAFEMATCH = "enableSafeMatch";

    public static final String FEATURE_KEY_ENABLE_MIRRORVIEW_PROFILE_PICTURE_CAPTURE = "takeProfilePictureInMirrorView";

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String userUniqueId;
    private final String token;
    private final IceServerInfo[] iceServers;
    private final StompBrokerInfo stompBrokerInfo;
    private final LoginNotice[] loginNotices;
    /**
     * Omitted from JSON output when null; the same annotation recurs on later fields and on two
     * getters, while fields without it follow the mapper's default inclusion.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final GemPromotionInfo gemPromotionInfo;
    private final MatchSettingsInfo matchSettingsInfo;
    private final PrivilegedActionInfo[] privilegedActionInfos;
    private final InventoryItem[] inventoryItems;
    private final Popup[] popups;

    private final PurchasableItem[] purchasableItems;
    /**
     * Values are untyped: an entry may come back as a String, Number, Boolean, List or Map
     * depending on the JSON, so readers must check the type before casting.
     */
    private final Map<String, Object> featureOptions;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Map<String, String> gaCustomDimensions;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final RestrictionInfo restrictionInfo;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final BackgroundInfo defaultBackgroundInfo;
    private final UserProfile userProfile;
    private final VersionResponse versionResponse;
    private final String localizationResourceUrl;
    private final String pushChannelName;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean userSignedUp;
    private final CustomerServiceCenter customerServiceCenter;

    /**
     * Dropped from output only when null; an empty list is still written.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final List<PayssionPaymentMethod> payssionPaymentMethods;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final List<String> inMatchReportableStickerCategories;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final List<String> inVideoCallReportableStickerCategories;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Map<String, String> remoteConfig;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final LoginRewardState loginRewardState;

    /**
     * Jackson matches parameters by the names given, so JSON order is irrelevant and missing
     * properties arrive as null. Direct Java callers must pass all 27 arguments in this exact
     * order; several share a type, such as the String ids or the two String-to-String maps, so a
     * swap still compiles.
     */
    @JsonCreator
    public LoginResponse(
            @JsonProperty(value = "userId") String userId,
            @JsonProperty(value = "userUniqueId") String userUniqueId,
            @JsonProperty(value = "token") String token,
            @JsonProperty(value = "iceServers") IceServerInfo[] iceServers,
            @JsonProperty(value = "stompBrokerInfo") StompBrokerInfo stompBrokerInfo,
            @JsonProperty(value = "loginNotices") LoginNotice[] loginNotices,
            @JsonProperty(value = "gemPromotionInfo") GemPromotionInfo gemPromotionInfo,
            @JsonProperty(value = "matchSettingsInfo") MatchSettingsInfo matchSettingsInfo,
            @JsonProperty(value = "privilegedActionInfos") PrivilegedActionInfo[] privilegedActionInfos,
            @JsonProperty(value = "inventoryItems") InventoryItem[] inventoryItems,
            @JsonProperty(value = "popups") Popup[] popups,
            @JsonProperty(value = "purchasableItems") @Deprecated PurchasableItem[] purchasableItems,
            @JsonProperty(value = "featureOptions") Map<String, Object> featureOptions,
            @JsonProperty(value = "gaCustomDimensions") Map<String, String> gaCustomDimensions,
            @JsonProperty(value = "restrictionInfo") RestrictionInfo restrictionInfo,
            @JsonProperty(value = "defaultBackgroundInfo") BackgroundInfo defaultBackgroundInfo,
            @JsonProperty(value = "userProfile") UserProfile userProfile,
            @JsonProperty(value = "versionResponse") VersionResponse versionResponse,
            @JsonProperty(value = "localizationResourceUrl") String localizationResourceUrl,
            @JsonProperty(value = "pushChannelName") String pushChannelName,
            @JsonProperty(value = "userSignedUp") Boolean userSignedUp,
            @JsonProperty(value = "customerServiceCenter") CustomerServiceCenter customerServiceCenter,
            @JsonProperty(value = "payssionPaymentMethods") List<PayssionPaymentMethod> payssionPaymentMethods,
            @JsonProperty(value = "inMatchReportableStickerCategories") List<String> inMatchReportableStickerCategories,
            @JsonProperty(value = "inVideoCallReportableStickerCategories") List<String> inVideoCallReportableStickerCategories,
            @JsonProperty(value = "remoteConfig") Map<String, String> remoteConfig,
            @JsonProperty(value = "loginRewardState") LoginRewardState loginRewardState) {
        // Each argument is stored as given, with no null checks, defaults or copies, so any of
        // these fields can be null and the arrays and collections are shared with whoever passed
        // them.
        this.userId = userId;
        this.userUniqueId = userUniqueId;
        this.token = token;
        this.iceServers = iceServers;
        this.stompBrokerInfo = stompBrokerInfo;
        this.loginNotices = loginNotices;
        this.gemPromotionInfo = gemPromotionInfo;
        this.matchSettingsInfo = matchSettingsInfo;
        this.privilegedActionInfos = privilegedActionInfos;
        this.inventoryItems = inventoryItems;
        this.popups = popups;
        this.purchasableItems = purchasableItems;
        this.featureOptions = featureOptions;
        this.gaCustomDimensions = gaCustomDimensions;
        this.restrictionInfo = restrictionInfo;
        this.defaultBackgroundInfo = defaultBackgroundInfo;
        this.userProfile = userProfile;
        this.versionResponse = versionResponse;
        this.localizationResourceUrl = localizationResourceUrl;
        this.pushChannelName = pushChannelName;
        this.userSignedUp = userSignedUp;
        this.customerServiceCenter = customerServiceCenter;
        this.payssionPaymentMethods = payssionPaymentMethods;
        this.inMatchReportableStickerCategories = inMatchReportableStickerCategories;
        this.inVideoCallReportableStickerCategories = inVideoCallReportableStickerCategories;
        this.remoteConfig = remoteConfig;
        this.loginRewardState = loginRewardState;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserUniqueId() {
        return userUniqueId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the stored array itself; changes to its elements are seen by every holder of this
     * response.
     */
    public IceServerInfo[] getIceServers() {
        return iceServers;
    }

    public StompBrokerInfo getStompBrokerInfo() {
        return stompBrokerInfo;
    }

    public LoginNotice[] getLoginNotices() {
        return loginNotices;
    }

    public GemPromotionInfo getGemPromotionInfo() {
        return gemPromotionInfo;
    }

    public MatchSettingsInfo getMatchSettingsInfo() {
        return matchSettingsInfo;
    }

    public PrivilegedActionInfo[] getPrivilegedActionInfos() {
        return privilegedActionInfos;
    }

    public InventoryItem[] getInventoryItems() {
        return inventoryItems;
    }

    public Popup[] getPopups() {
        return popups;
    }

    /**
     * Deprecated together with its constructor parameter, yet the property is still read from and
     * written to JSON.
     */
    @Deprecated
    public PurchasableItem[] getPurchasableItems() {
        return purchasableItems;
    }

    /**
     * Returns the map itself, possibly null; getFeatureOption and hasFeatureOption wrap it with a
     * null check.
     */
    public Map<String, Object> getFeatureOptions() {
        return featureOptions;
    }

    /**
     * Returns null in three cases: no map, key absent, or key present with a null value. With
     * featureOptions {enableGift: null}, getFeatureOption("enableGift") gives null while
     * hasFeatureOption gives true, so use both when null matters.
     */
    public Object getFeatureOption(String key) {
        return featureOptions != null ? featureOptions.get(key) : null;
    }

    public Map<String, String> getGaCustomDimensions() {
        return gaCustomDimensions;
    }

    public List<PayssionPaymentMethod> getPayssionPaymentMethods() { return payssionPaymentMethods; }

    /**
     * Answers only whether the key exists; false covers both a missing map and a missing key, and
     * true says nothing about the value or its type.
     */
    public boolean hasFeatureOption(String key) {
        return (featureOptions != null && featureOptions.containsKey(key));
    }

    public RestrictionInfo getRestrictionInfo() {
        return restrictionInfo;
    }

    public BackgroundInfo getDefaultBackgroundInfo() {
        return defaultBackgroundInfo;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public VersionResponse getVersionResponse() {
        return versionResponse;
    }

    /**
     * The NON_NULL rule sits on this getter instead of the field; either place drops the property
     * from output when it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getLocalizationResourceUrl() {
        return localizationResourceUrl;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getPushChannelName() {
        return pushChannelName;
    }

    /**
     * Unboxing this into a boolean throws NullPointerException when it is null, so compare with
     * Boolean.TRUE.equals instead.
     */
    public Boolean getUserSignedUp() {
        return userSignedUp;
    }

    public CustomerServiceCenter getCustomerServiceCenter() {
        return customerServiceCenter;
    }

    public List<String> getInMatchReportableStickerCategories() {
        return inMatchReportableStickerCategories;
    }

    public List<String> getInVideoCallReportableStickerCategories() {
        return inVideoCallReportableStickerCategories;
    }

    /**
     * A map separate from featureOptions; getFeatureOption and hasFeatureOption do not consult it.
     */
    public Map<String, String> getRemoteConfig() { return remoteConfig; }

    public LoginRewardState getLoginRewardState() {
        return loginRewardState;
    }

    /**
     * Uses Arrays.toString for the array fields so their elements are listed instead of the
     * array's type and hash, printing null for a null array; nested objects rely on their own
     * toString.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "userId='" + userId + '\'' +
                ", userUniqueId='" + userUniqueId + '\'' +
                ", token='" + token + '\'' +
                ", iceServers=" + Arrays.toString(iceServers) +
                ", stompBrokerInfo=" + stompBrokerInfo +
                ", loginNotices=" + Arrays.toString(loginNotices) +
                ", gemPromotionInfo=" + gemPromotionInfo +
                ", matchSettingsInfo=" + matchSettingsInfo +
                ", privilegedActionInfos=" + Arrays.toString(privilegedActionInfos) +
                ", inventoryItems=" + Arrays.toString(inventoryItems) +
                ", popups=" + Arrays.toString(popups) +
                ", purchasableItems=" + Arrays.toString(purchasableItems) +
                ", featureOptions=" + featureOptions +
                ", gaCustomDimensions=" + gaCustomDimensions +
                ", restrictionInfo=" + restrictionInfo +
                ", defaultBackgroundInfo=" + defaultBackgroundInfo +
                ", userProfile=" + userProfile +
                ", versionResponse=" + versionResponse +
                ", payssionPaymentMethods=" + payssionPaymentMethods +
                ", localizationResourceUrl='" + localizationResourceUrl + '\'' +
                ", pushChannelName='" + pushChannelName + '\'' +
                ", userSignedUp=" + userSignedUp +
                ", customerServiceCenter=" + customerServiceCenter +
                ", inMatchReportableStickerCategories=" + inMatchReportableStickerCategories +
                ", inVideoCallReportableStickerCategories=" + inVideoCallReportableStickerCategories +
                ", remoteConfig=" + remoteConfig +
                ", loginRewardState=" + loginRewardState +
                '}';
    }
}
