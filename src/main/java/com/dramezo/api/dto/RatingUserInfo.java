/*
 * Immutable, serializable summary of one user, used as the element type of RatingHistoryResponse's
 * list. Jackson builds it from nine JSON keys through the annotated constructor. Each getter
 * returns its stored field unchanged, and toString prints every field.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

public class RatingUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * goodCount and age are primitives, so absent keys leave them 0. The other seven fields stay
     * null when missing.
     */
    @JsonCreator
    public RatingUserInfo(
            @JsonProperty("userId") String userId,
            @JsonProperty("simpleName") String simpleName,
            @JsonProperty("gender") String gender,
            @JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
            @JsonProperty("largeProfileImageUrl") String largeProfileImageUrl,
            @JsonProperty("location") Location location,
            @JsonProperty("goodCount") long goodCount,
            @JsonProperty("age") int age,
            @JsonProperty("dateCreated") Date dateCreated) {
        // Values are assigned as received, with no range check on age or goodCount. A negative
        // number is kept as it is.
        this.userId = userId;
        this.simpleName = simpleName;
        this.gender = gender;
        this.smallProfileImageUrl = smallProfileImageUrl;
        this.largeProfileImageUrl = largeProfileImageUrl;
        this.location = location;
        this.goodCount = goodCount;
        this.age = age;
        this.dateCreated = dateCreated;
    }

    private final String userId;
    private final String simpleName;
    private final String gender;
    private final String smallProfileImageUrl;
    private final String largeProfileImageUrl;
    private final Location location;
    /**
     * goodCount is a long, so counts above Integer.MAX_VALUE still fit.
     */
    private final long goodCount;
    private final int age;
    /**
     * java.util.Date is mutable, and getDateCreated returns this same instance. A caller that
     * calls setTime on it changes the value held by this object.
     */
    private final Date dateCreated;

    public String getUserId() {
        return userId;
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

    public Date getDateCreated() {
        return dateCreated;
    }

    /**
     * Strings are printed unquoted. dateCreated appears through Date.toString, which renders it in
     * the JVM's default time zone.
     */
    @Override
    public String toString() {
        return "RatingUserInfo{" +
                "userId=" + userId +
                ", simpleName=" + simpleName +
                ", gender=" + gender +
                ", smallProfileImageUrl=" + smallProfileImageUrl +
                ", largeProfileImageUrl=" + largeProfileImageUrl +
                ", location=" + location +
                ", goodCount=" + goodCount +
                ", age=" + age +
                ", dateCreated=" + dateCreated +
                '}';
    }
}
