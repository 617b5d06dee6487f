/*
 * Request body that names one attraction by attractionId, plus an optional freeQuotaOnly flag.
 * Jackson builds it from those two JSON properties through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Friend request made from an attraction history entry.
 */
public class AttractedFriendRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String attractionId;
    /**
     * A Boolean object, not a primitive, so a missing property stays null instead of becoming
     * false.
     */
    private final Boolean freeQuotaOnly;

    @JsonCreator
    public AttractedFriendRequest(@JsonProperty("attractionId") String attractionId, @JsonProperty("freeQuotaOnly") Boolean freeQuotaOnly) {
        this.attractionId = attractionId;
        this.freeQuotaOnly = freeQuotaOnly;
    }

    public String getAttractionId() {
        return attractionId;
    }

    public Boolean getFreeQuotaOnly() {
        return freeQuotaOnly;
    }
}
