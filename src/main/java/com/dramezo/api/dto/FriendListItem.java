package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Represents an item in friend list
 */
public class FriendListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A lighter subset of FriendInfo. It has no popularity, picture URLs, profile message, deleted
     * flag, cool point or interest fields.
     */
    private final String friendId;
    private final String state;
    private final String simpleName;
    private final String gender;
    private final Location location;
    private final String smallProfileImageUrl;
    /**
     * Unlike smallProfileImageUrl, which is written as null, this key is dropped from JSON when
     * the value is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String largeProfileImageUrl;
    private final String messageThreadId;
    private final String friendType;
    private final boolean hidden;
    private final boolean recentlyAdded;
    /**
     * These boxed fields are omitted from JSON when null. Readers should treat null as "not sent"
     * rather than false or zero.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean nonBlockable;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean favorite;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Integer age;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long goodCount;

    /**
     * This is the Jackson creator. For Java callers the argument order matters, and adjacent
     * String parameters can be swapped without a compile error.
     */
    @JsonCreator
    public FriendListItem(@JsonProperty("friendId") String friendId, @JsonProperty("state") String state,
            @JsonProperty("simpleName") String simpleName, @JsonProperty("gender") String gender,
            @JsonProperty("location") Location location,
            @JsonProperty("smallProfileImageUrl") String smallProfileImageUrl,
            @JsonProperty("largeProfileImageUrl") String largeProfileImageUrl,
            @JsonProperty("messageThreadId") String messageThreadId, @JsonProperty("friendType") String friendType,
            @JsonProperty("hidden") boolean hidden, @JsonProperty("recentlyAdded") boolean recentlyAdded,
            @JsonProperty("nonBlockable") Boolean nonBlockable, @JsonProperty("favorite") Boolean favorite,
            @JsonProperty("age") Integer age, @JsonProperty("goodCount") Long goodCount) {
        this.friendId = friendId;
        this.state = state;
        this.simpleName = simpleName;
        this.gender = gender;
        this.location = location;
        this.smallProfileImageUrl = smallProfileImageUrl;
        this.largeProfileImageUrl = largeProfileImageUrl;
        this.messageThreadId = messageThreadId;
        this.friendType = friendType;
        this.hidden = hidden;
        this.recentlyAdded = recentlyAdded;
        this.nonBlockable = nonBlockable;
        this.favorite = favorite;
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
     * @see FriendInfo#STATE_ACCEPTED
     * @see FriendInfo#STATE_NONE
     * @see FriendInfo#STATE_REQUESTED_BY_PEER
     * @see FriendInfo#STATE_REQUESTED_BY_USER
     * @see FriendInfo#STATE_IGNORED_BY_USER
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
     * Message thread id between two friends. Can be null.
     * 
     * @return Message thread id between two friends
     */
    public String getMessageThreadId() {
        return messageThreadId;
    }

    /**
     * Returns the friend type
     * 
     * @return friend type
     */
    public String getFriendType() {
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
     * This is a primitive, so a missing JSON key arrives as false.
     */
    public boolean isRecentlyAdded() {
        return recentlyAdded;
    }

    /**
     * @return the value of nonBlockable field. Can be null.
     */
    public Boolean getNonBlockable() {
        return nonBlockable;
    }

    /**
     * This can be null when favorite was not sent, so unboxing it directly throws
     * NullPointerException.
     */
    public Boolean getFavorite() {
        return favorite;
    }

    public Integer getAge() {
        return age;
    }

    public Long getGoodCount() {
        return goodCount;
    }

    @Override
    public String toString() {
        return "FriendListItem{" +
                "friendId='" + friendId + '\'' +
                ", state='" + state + '\'' +
                ", simpleName='" + simpleName + '\'' +
                ", gender='" + gender + '\'' +
                ", location=" + location +
                ", smallProfileImageUrl='" + smallProfileImageUrl + '\'' +
                ", messageThreadId='" + messageThreadId + '\'' +
                ", friendType='" + friendType + '\'' +
                ", hidden=" + hidden +
                ", recentlyAdded=" + recentlyAdded +
                ", nonBlockable=" + nonBlockable +
                ", favorite=" + favorite +
                ", age=" + age +
                ", goodCount=" + goodCount +
                '}';
    }
}
