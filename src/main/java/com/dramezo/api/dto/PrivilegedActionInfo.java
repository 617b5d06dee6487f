/*
 * Immutable, serializable description of an action priced in gems. Jackson builds it through the
 * annotated constructor from the JSON keys actionId, gemCost and acceptsBonusGem. The getters and
 * toString only read the stored fields.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrivilegedActionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * gemCost is a boxed Integer, so a missing or null key leaves it null. acceptsBonusGem is a
     * primitive boolean, so an absent key leaves it false by Jackson's default.
     */
    @JsonCreator
    public PrivilegedActionInfo(
            @JsonProperty("actionId") String actionId,
            @JsonProperty("gemCost") Integer gemCost,
            @JsonProperty("acceptsBonusGem") boolean acceptsBonusGem) {
        this.actionId = actionId;
        this.gemCost = gemCost;
        this.acceptsBonusGem = acceptsBonusGem;
    }

    private final String actionId;
    private final Integer gemCost;
    private final boolean acceptsBonusGem;

    public String getActionId() {
        return actionId;
    }

    public Integer getGemCost() {
        return gemCost;
    }

    public boolean isAcceptsBonusGem() {
        return acceptsBonusGem;
    }

    /**
     * All three fields are printed, and a null gemCost shows as the text null.
     */
    @Override
    public String toString() {
        return "PrivilegedActionInfo [actionId=" + actionId + ", gemCost=" + gemCost + ", acceptsBonusGem=" + acceptsBonusGem + "]";
    }
}
