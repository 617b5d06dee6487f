/*
 * Checked exception for the privileged-action error code, describing a refused action through one
 * of the reason values below. It carries a reason, an optional FreeQuotaInfo and an optional gem
 * cost. Jackson builds it from the three named constructor arguments and writes only the annotated
 * getters.
 */
package com.dramezo.api.exception;

import com.dramezo.api.dto.FreeQuotaInfo;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonRpcErrorCode(ErrorCodes.ERROR_CODE_PRIVILEGED_ACTION_ERROR)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class PrivilegedActionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing ties a reason to which optional fields are set, so either extra field may be null
     * whatever the reason is.
     */
    public static final String REASON_NOT_ENOUGH_GEMS = "not_enough_gems";

    public static final String REASON_NO_MORE_FREE_QUOTA = "no_more_free_quota";

    public static final String REASON_CURRENT_PERIODIC_REWARD_GRANT_USED = "current_periodic_reward_grant_used";

    public static final String REASON_NOT_ENOUGH_USER_LEVEL = "not_enough_user_level";

    public static final String REASON_NOT_ENOUGH_WEB_COINS = "not_enough_web_coins";

    public static final String REASON_NO_ITEM = "no_item";

    private final String reason;

    private final FreeQuotaInfo extraInfo;

    /**
     * Declared as Integer rather than int so that an absent cost stays null. Through NON_NULL, it
     * is then left out of the JSON instead of appearing as 0.
     */
    private final Integer wouldCostGems;

    @JsonCreator
    public PrivilegedActionException(
            @JsonProperty("reason") String reason,
            @JsonProperty("extraInfo") FreeQuotaInfo extraInfo,
            @JsonProperty("wouldCostGems") Integer wouldCostGems
    ) {
        this.reason = reason;
        this.extraInfo = extraInfo;
        this.wouldCostGems = wouldCostGems;
    }

    @JsonProperty
    public String getReason() {
        return reason;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty
    public FreeQuotaInfo getExtraInfo() {
        return extraInfo;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty
    public Integer getWouldCostGems() {
        return wouldCostGems;
    }
}
