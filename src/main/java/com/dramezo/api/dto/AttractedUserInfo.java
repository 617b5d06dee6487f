/*
 * Immutable record of one attraction history entry, built by Jackson. The annotated constructor
 * maps each of twelve JSON properties to the field of the same name, and the getters return them
 * unchanged. Nothing is computed or checked.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the user attraction history: who was attracted, when, and the state of the
 * resulting friendship.
 */
public class AttractedUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String attractionId;
    private final String simpleName;
    private final String gender;
    private final String smallProfileImageUrl;
    private final String largeProfileImageUrl;
    private final Location location;
    /**
     * goodCount and age are primitives, so when the JSON leaves them out Jackson passes 0 rather
     * than null. A 0 then cannot be told apart from a missing value.
     */
    private final long goodCount;
    private final int age;
    private final String attractionType;
    /**
     * Date is mutable, and the same instance is stored and returned by getDateCreated. A caller
     * that changes it changes this entry too.
     */
    private final Date dateCreated;
    /**
     * friendId and state are free-form strings. This class defines no allowed values for them, and
     * either may be null.
     */
    private final String friendId;
    private final String state;

    /**
     * Jackson must go through this constructor because the fields are final and there are no
     * setters. Each property name must match its JSON key exactly.
     */
    @JsonCreator
    public AttractedUserInfo(
            @JsonProperty("attractionId") String attractionId,
            @JsonProperty("simpleName") String simpleName,
            @JsonProperty("gender") String gender,
            @JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
            @JsonProperty("largeProfileImageUrl") String largeProfileImageUrl,
            @JsonProperty("location") Location location,
            @JsonProperty("goodCount") long goodCount,
            @JsonProperty("age") int age,
            @JsonProperty("attractionType") String attractionType,
            @JsonProperty("dateCreated") Date dateCreated,
            @JsonProperty("friendId") String friendId,
            @JsonProperty("state") String state) {
        this.attractionId = attractionId;
        this.simpleName = simpleName;
        this.gender = gender;
        this.smallProfileImageUrl = smallProfileImageUrl;
        this.largeProfileImageUrl = largeProfileImageUrl;
        this.location = location;
        this.goodCount = goodCount;
        this.age = age;
        this.attractionType = attractionType;
        this.dateCreated = dateCreated;
        this.friendId = friendId;
        this.state = state;
    }

    public String getAttractionId() {
        return attractionId;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public String getGender() {
        return gender;
    }

    public String getSmallProfileImageUrl() {
        return smallProfileImageUrl;
    }

    public String getLargeProfileImageUrl() {
        return largeProfileImageUrl;
    }

    public Location getLocation() {
        return location;
    }

    public long getGoodCount() {
        return goodCount;
    }

    public int getAge() {
        return age;
    }

    public String getAttractionType() {
        return attractionType;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getState() {
        return state;
    }
}
