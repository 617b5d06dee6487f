package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A random match request.
 */
public class RandomMatchRequest implements Serializable {

    /**
     * Option keys and values below are plain strings. Nothing here checks that a value fits its
     * key, so "MALE" under MATCH_GROUP deserializes unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The match option for preferred gender.
     */
    public static final String OPTION_KEY_PREFERRED_GENDER = "PREFERRED_GENDER";

    /**
     * The match option for tag match.
     */
    public static final String OPTION_KEY_MATCH_TAG = "MATCH_TAG";

    /**
     * The match option for a selecting a group of user to match.
     */
    public static final String OPTION_KEY_MATCH_GROUP = "MATCH_GROUP";

    /**
     * The match option for turning on instant accept.
     */
    public static final String OPTION_KEY_INSTANT_ACCEPT = "INSTANT_ACCEPT";

    /**
     * The default value for {@link #OPTION_KEY_MATCH_TAG} or {@link #OPTION_KEY_PREFERRED_GENDER}
     * when the user does not set his/her preferred gender or preferred tag.
     */
    public static final String OPTION_VALUE_DEFAULT = "";

    /**
     * "1" option value.
     */
    public static final String OPTION_VALUE_ON = "1";

    /**
     * "0" option value.
     */
    public static final String OPTION_VALUE_OFF = "0";

    /**
     * Male option value.
     */
    public static final String OPTION_VALUE_PREFERRED_MALE = "MALE";

    /**
     * Female option value.
     */
    public static final String OPTION_VALUE_PREFERRED_FEMALE = "FEMALE";

    /**
     * Male + Female option value.
     */
    public static final String OPTION_VALUE_PREFERRED_BOTH = "BOTH";

    /**
     * Default option value for match group.
     */
    public static final String OPTION_VALUE_MATCH_GROUP_DEFAULT = "DEFAULT";

    /**
     * Global option value for match group.
     */
    public static final String OPTION_VALUE_MATCH_GROUP_GLOBAL = "GLOBAL";

    /**
     * matchOptions is keyed by the OPTION_KEY_* strings and its values are strings too, so a flag
     * is sent as OPTION_VALUE_ON or OPTION_VALUE_OFF, e.g. {"INSTANT_ACCEPT": "1"}.
     */
    @JsonCreator
    public RandomMatchRequest(
            @JsonProperty("matchOptions") Map<String, String> matchOptions,
            @JsonProperty("matchEffectIds") String[] matchEffectIds,
            @JsonProperty("randomMatchContext") RandomMatchContext randomMatchContext,
            @JsonProperty("userStickerSettings") List<String> userStickerSettings) {
        this.matchOptions = matchOptions;
        // Though deprecated, matchEffectIds is still bound by the creator and has no inclusion
        // rule, so the key is read and written, as null when unset.
        this.matchEffectIds = matchEffectIds;
        this.randomMatchContext = randomMatchContext;
        // Omitted from the JSON only when null; an empty list is still sent as [].
        this.userStickerSettings = userStickerSettings;
    }

    /**
     * The match option value map.
     */
    private final Map<String, String> matchOptions;

    /**
     * The camera effect ids selected by user.
     */
    @Deprecated
    private final String[] matchEffectIds;

    /**
     * The match context.
     */
    private final RandomMatchContext randomMatchContext;

    /**
     * A list of sticker id selected by user.
     */
    @JsonInclude(Include.NON_NULL)
    private final List<String> userStickerSettings;

    /**
     * @return The match option value map.
     */
    public Map<String, String> getMatchOptions() {
        return matchOptions;
    }

    /**
     * @return The camera effect ids selected by user.
     */
    @Deprecated
    public String[] getMatchEffectIds() {
        return matchEffectIds;
    }

    /**
     * @return The random match context.
     */
    public RandomMatchContext getRandomMatchContext() {
        return randomMatchContext;
    }

    /**
     * @return The list of user sticker settings.
     */
    @JsonInclude(Include.NON_NULL)
    public List<String> getUserStickerSettings() {
        return userStickerSettings;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the effect ids, while the map and list print through their own
        // toString.
        return "RandomMatchRequest{" +
                "matchOptions=" + matchOptions +
                ", matchEffectIds=" + Arrays.toString(matchEffectIds) +
                ", randomMatchContext=" + randomMatchContext +
                ", userStickerSettings=" + userStickerSettings +
                '}';
    }
}
