/*
 * Immutable Jackson-bound profile of one friend as the user sees it: identity, relationship state,
 * display name and pictures, flags and counters. State, friend type and picture placeholders are
 * plain strings, and the public constants list the known values; nothing here checks that a field
 * holds one of them. Wrapper fields marked NON_NULL are left out of serialized JSON when null, so
 * readers must treat an absent property as null rather than as false or zero. Primitive fields are
 * always written and default to false or 0 when missing on input. toString prints every field,
 * including the deprecated popularity.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class FriendInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Known values for friendType; the field is a free string, so other values pass through
     * unchanged.
     */
    public static final String FRIEND_TYPE_AZAR = "AZAR";
    public static final String FRIEND_TYPE_FACEBOOK = "FACEBOOK";
    public static final String FRIEND_TYPE_OFFICIAL = "OFFICIAL";
    /**
     * Friend state is ACCEPTED
     */
    public static final String STATE_ACCEPTED = "ACCEPTED";

    /**
     * Friend state is NONE
     */
    public static final String STATE_NONE = "NONE";

    /**
     * Friend state is REQUESTED_BY_PEER
     */
    public static final String STATE_REQUESTED_BY_PEER = "REQUESTED_BY_PEER";

    /**
     * Friend state is REQUESTED_BY_USER
     */
    public static final String STATE_REQUESTED_BY_USER = "REQUESTED_BY_USER";

    /**
     * Completes the set of states that getState's references list, alongside the four documented
     * ones above.
     */
    public static final String STATE_IGNORED_BY_USER = "IGNORED_BY_USER";

    /**
     * Picture url is not available
     */
    public static final String PICTURE_URL_NOT_AVAILABLE = "NOT_AVAILABLE";

    /**
     * Picture url is not uploaded yet
     */
    public static final String PICTURE_URL_NOT_UPLOADED = "NOT_UPLOADED";

    /**
     * Expressed in hours, as the trailing comment marks; converted to milliseconds it is 24 ×
     * 3,600,000 = 86,400,000.
     */
    public static final int NEW_FRIEND_HOURS = 24; // hours

    private final String friendId;
    /**
     * Holds one of the STATE_ constants as a raw string; compare with equals, not ==, because
     * deserialized strings are separate instances from the constants.
     */
    private final String state;
    private final String simpleName;
    private final String gender;
    private final Location location;
    /**
     * Still bound from JSON by the creator and printed by toString; the annotation only makes the
     * compiler warn about new uses.
     */
    @Deprecated
    private final String popularity;
    private final String smallPictureUrl;
    private final String largePictureUrl;
    private final String smallProfileImageUrl;
    private final String largeProfileImageUrl;
    private final String messageThreadId;
    private final String profileMessage;
    private final String friendType;
    /**
     * Primitive booleans: an absent JSON property reads as false, and both are always written on
     * output.
     */
    private final boolean hidden;
    private final boolean recentlyAdded;
    /**
     * A Boolean wrapper with NON_NULL keeps three states across a round trip: true, false, and
     * null, which is omitted from the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean deleted;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean nonBlockable;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean favorite;
    /**
     * Primitive long, so a missing property becomes 0 and the value is always serialized, unlike
     * the nullable goodCount.
     */
    private final long coolPoint;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean coolPointSent;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final List<InterestInfo> interestInfos;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Integer age;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long goodCount;

    /**
     * All 23 values are bound by property name for JSON, but Java callers pass them by position.
     * Many neighbouring parameters are Strings, so swapping two of them still compiles.
     */
    @JsonCreator
    public FriendInfo(@JsonProperty("friendId") String friendId, @JsonProperty("state") String state,
            @JsonProperty("simpleName") String simpleName, @JsonProperty("gender") String gender,
            @JsonProperty("location") Location location, @Deprecated @JsonProperty("popularity") String popularity,
            @JsonProperty("smallPictureUrl") String smallPictureUrl,
            @JsonProperty("largePictureUrl") String largePictureUrl,
            @JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
            @JsonProperty("largeProfileImageUrl") String largeProfileImageUrl,
            @JsonProperty("messageThreadId") String messageThreadId,
            @JsonProperty("profileMessage") String profileMessage, @JsonProperty("friendType") String friendType,
            @JsonProperty("hidden") boolean hidden, @JsonProperty("recentlyAdded") boolean recentlyAdded,
            @JsonProperty("deleted") Boolean deleted, @JsonProperty("nonBlockable") Boolean nonBlockable,
            @JsonProperty("favorite") Boolean favorite,
            @JsonProperty("coolPoint") long coolPoint, @JsonProperty("coolPointSent") Boolean coolPointSent,
            @JsonProperty("interestInfos") List<InterestInfo> interestInfos,
            @JsonProperty("age") Integer age,
            @JsonProperty("goodCount") Long goodCount) {
        this.friendId = friendId;
        this.state = state;
        this.simpleName = simpleName;
        this.gender = gender;
        this.location = location;
        this.popularity = popularity;
        this.smallPictureUrl = smallPictureUrl;
        this.largePictureUrl = largePictureUrl;
        this.smallProfileImageUrl = smallProfileImageUrl;
        this.largeProfileImageUrl = largeProfileImageUrl;
        this.messageThreadId = messageThreadId;
        this.profileMessage = profileMessage;
        this.friendType = friendType;
        this.hidden = hidden;
        this.recentlyAdded = recentlyAdded;
        this.deleted = deleted;
        this.nonBlockable = nonBlockable;
        this.favorite = favorite;
        this.coolPoint = coolPoint;
        this.coolPointSent = coolPointSent;
        // Assigns the caller's list directly; the list is not copied.
        this.interestInfos = interestInfos;
        this.age = age;
        this.goodCount = goodCount;
    }

    /**
     * Returns friend id
     * 
     * @return friend id
     */
    public String getFriendId() {
        return friendId;
    }

    /**
     * Returns friend state
     * 
     * @return friend state
     * @see #STATE_ACCEPTED
     * @see #STATE_NONE
     * @see #STATE_REQUESTED_BY_PEER
     * @see #STATE_REQUESTED_BY_USER
     * @see #STATE_IGNORED_BY_USER
     */
    public String getState() {
        return state;
    }

    /**
     * Returns simple name
     * 
     * @return simple name
     */
    public String getSimpleName() {
        return simpleName;
    }

    /**
     * Returns gender
     * 
     * @return gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Returns location
     * 
     * @return location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Returns popularity
     * 
     * @return popularity
     */
    @Deprecated
    public String getPopularity() {
        return popularity;
    }

    /**
     * Returns small picture url
     * 
     * @return small picture url
     */
    public String getSmallPictureUrl() {
        return smallPictureUrl;
    }

    /**
     * Returns large picture url
     * 
     * @return large picture url
     */
    public String getLargePictureUrl() {
        return largePictureUrl;
    }

    /**
     * Returns the friend's small profile image URL.
     * 
     * @return the friend's small profile image URL.
     */
    public String getSmallProfileImageUrl() {
        return smallProfileImageUrl;
    }

    /**
     * Returns the friend's large profile image URL.
     * 
     * @return the friend's large profile image URL.
     */
    public String getLargeProfileImageUrl() {
        return largeProfileImageUrl;
    }

    /**
     * Can be null.
     * 
     * @return message thread id between two friends
     */
    public String getMessageThreadId() {
        return messageThreadId;
    }

    /**
     * Returns profile message
     * 
     * @return profile message
     */
    public String getProfileMessage() {
        return profileMessage;
    }

    /**
     * Returns friend type.
     * 
     * @return friend type
     */
    public String getFriendType() {
        // Compare the result with the FRIEND_TYPE_ constants using equals; other strings may
        // appear.
        return friendType;
    }

    /**
     * Whether the friend is hidden
     * 
     * @return boolean
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Taken as received from the payload; nothing in this class derives it from NEW_FRIEND_HOURS.
     */
    public boolean isRecentlyAdded() {
        return recentlyAdded;
    }

    /**
     * Null when the payload omitted the property; using the result directly in an if condition
     * unboxes it and throws NullPointerException on null.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    /**
     * @return the value of nonBlockable field. Can be null.
     */
    public Boolean getNonBlockable() {
        return nonBlockable;
    }

    /**
     * 0 both when the payload said 0 and when it omitted the property; the two cases cannot be
     * told apart.
     */
    public long getCoolPoint() {
        return coolPoint;
    }

    /**
     * Same null rule as getDeleted: test for null before unboxing.
     */
    public Boolean getFavorite() {
        return favorite;
    }

    public Boolean getCoolPointSent() {
        return coolPointSent;
    }

    /**
     * Returns the stored list itself, or null when absent; an empty list and a missing one are
     * different results.
     */
    public List<InterestInfo> getInterestInfos() {
        return interestInfos;
    }

    public Integer getAge() {
        return age;
    }

    /**
     * Null when the count was not sent, as opposed to a count of 0L.
     */
    public Long getGoodCount() {
        return goodCount;
    }

    /**
     * Every field appears, and null values print as the text "null", so the output does not show
     * which properties JSON would have omitted.
     */
    @Override
    public String toString() {
        return "FriendInfo{" +
                "friendId='" + friendId + '\'' +
                ", state='" + state + '\'' +
                ", simpleName='" + simpleName + '\'' +
                ", gender='" + gender + '\'' +
                ", location=" + location +
                ", popularity='" + popularity + '\'' +
                ", smallPictureUrl='" + smallPictureUrl + '\'' +
                ", largePictureUrl='" + largePictureUrl + '\'' +
                ", smallProfileImageUrl='" + smallProfileImageUrl + '\'' +
                ", largeProfileImageUrl='" + largeProfileImageUrl + '\'' +
                ", messageThreadId='" + messageThreadId + '\'' +
                ", profileMessage='" + profileMessage + '\'' +
                ", friendType='" + friendType + '\'' +
                ", hidden=" + hidden +
                ", recentlyAdded=" + recentlyAdded +
                ", deleted=" + deleted +
                ", nonBlockable=" + nonBlockable +
                ", favorite=" + favorite +
                ", coolPoint=" + coolPoint +
                ", coolPointSent=" + coolPointSent +
                ", interestInfos=" + interestInfos +
                ", age=" + age +
                ", goodCount=" + goodCount +
                '}';
    }
}
