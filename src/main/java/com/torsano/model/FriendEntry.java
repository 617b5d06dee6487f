/*
 * Models one friend for display and storage, with an explicit-argument constructor, two
 * constructors that map API DTOs, and a private constructor fed by the nested Builder. Every field
 * is final, so a changed entry is made with toBuilder, a setter and build, which leaves the
 * original untouched. save writes the entry to FriendDatabase keyed by friendId, inserting or
 * updating as needed. Entries sort by simple name through the raw Comparable implementation.
 */
package com.torsano.model;

import android.content.Context;

import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.FriendListItem;
import com.dramezo.api.dto.Location;
import com.torsano.common.UserProfile2;
import com.torsano.util.database.FriendDatabase;

public class FriendEntry implements UserProfile2, Comparable {

    /**
     * The raw Comparable takes Object, so the argument is cast and any non-FriendEntry throws
     * ClassCastException. Sorting a list of entries therefore orders them by simple name.
     */
    @Override
    public int compareTo(Object another) {
        return compareByName((FriendEntry) another);
    }

    private final String friendId;
    private final String state;
    private final String simpleName;
    private final String alias;
    private final String gender;
    /**
     * The three public constructors store 99 when no age is given; the Builder copies whatever it
     * holds, which is 0 for a no-argument Builder.
     */
    private final int age;
    private final long goodCount;
    private final Location location;
    private final String smallImageUrl;
    private final String largeImageUrl;
    private final String messageThreadId;
    private final String profileMessage;
    private final String friendType;
    private final boolean hidden;
    private final boolean nonBlockable;
    private final boolean favorite;
    private final boolean recentlyAdded;

    /**
     * age is an Integer here so that null can be mapped to 99; unboxing a null Integer into the
     * int field would throw NullPointerException.
     */
    public FriendEntry(String friendId, String state, String simpleName, String alias,
            String gender, Integer age, long goodCount, Location location, String smallImageUrl,
            String largeImageUrl, String messageThreadId, String profileMessage, String friendType,
            boolean hidden, boolean nonBlockable, boolean favorite, boolean recentlyAdded) {
        this.friendId = friendId;
        this.state = state;
        this.simpleName = simpleName;
        this.alias = alias;
        this.gender = gender;
        this.age = age != null ? age : 99;
        this.goodCount = goodCount;
        this.location = location;
        this.smallImageUrl = smallImageUrl;
        this.largeImageUrl = largeImageUrl;
        this.messageThreadId = messageThreadId;
        this.profileMessage = profileMessage;
        this.friendType = friendType;
        this.hidden = hidden;
        this.nonBlockable = nonBlockable;
        this.favorite = favorite;
        this.recentlyAdded = recentlyAdded;
    }

    /**
     * alias is always null for DTO-built entries. Null wrapper values fall back to 99 for age, 0
     * for goodCount and false for nonBlockable and favorite.
     */
    public FriendEntry(FriendInfo o) {
        friendId = o.getFriendId();
        state = o.getState();
        simpleName = o.getSimpleName();
        alias = null;
        gender = o.getGender();
        age = parseAge(o.getAge(), 99);
        goodCount = o.getGoodCount() != null ? o.getGoodCount() : 0L;
        location = o.getLocation();
        smallImageUrl = o.getSmallProfileImageUrl();
        largeImageUrl = o.getLargeProfileImageUrl();
        messageThreadId = o.getMessageThreadId();
        profileMessage = o.getProfileMessage();
        friendType = o.getFriendType();
        hidden = o.isHidden();
        // Boolean.TRUE.equals(null) is false, so a missing value becomes false without unboxing a
        // null.
        nonBlockable = Boolean.TRUE.equals(o.getNonBlockable());
        favorite = Boolean.TRUE.equals(o.getFavorite());
        recentlyAdded = o.isRecentlyAdded();
    }

    /**
     * Same mapping as the FriendInfo constructor except that profileMessage is always null, so
     * list-item entries carry no profile message.
     */
    public FriendEntry(FriendListItem o) {
        friendId = o.getFriendId();
        state = o.getState();
        simpleName = o.getSimpleName();
        alias = null;
        gender = o.getGender();
        age = parseAge(o.getAge(), 99);
        goodCount = o.getGoodCount() != null ? o.getGoodCount() : 0L;
        location = o.getLocation();
        smallImageUrl = o.getSmallProfileImageUrl();
        largeImageUrl = o.getLargeProfileImageUrl();
        messageThreadId = o.getMessageThreadId();
        profileMessage = null;
        friendType = o.getFriendType();
        hidden = o.isHidden();
        nonBlockable = Boolean.TRUE.equals(o.getNonBlockable());
        favorite = Boolean.TRUE.equals(o.getFavorite());
        recentlyAdded = o.isRecentlyAdded();
    }

    /**
     * Copies the builder's current values, so later builder changes do not reach the built entry.
     */
    private FriendEntry(Builder builder) {
        this.friendId = builder.friendId;
        this.state = builder.state;
        this.simpleName = builder.simpleName;
        this.alias = builder.alias;
        this.gender = builder.gender;
        this.age = builder.age;
        this.location = builder.location;
        this.goodCount = builder.goodCount;
        this.smallImageUrl = builder.smallImageUrl;
        this.largeImageUrl = builder.largeImageUrl;
        this.messageThreadId = builder.messageThreadId;
        this.profileMessage = builder.profileMessage;
        this.friendType = builder.friendType;
        this.hidden = builder.hidden;
        this.nonBlockable = builder.nonBlockable;
        this.favorite = builder.favorite;
        this.recentlyAdded = builder.recentlyAdded;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getState() {
        return state;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public long getGoodCount() {
        return goodCount;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The thumbnail is the small image URL, and getProfileImageUrl below returns the large one;
     * Builder(FriendEntry) reads them back through these two getters.
     */
    @Override
    public String getThumbnailUrl() {
        return smallImageUrl;
    }

    @Override
    public String getProfileImageUrl() {
        return largeImageUrl;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public String getProfileMessage() {
        return profileMessage;
    }

    public String getFriendType() {
        return friendType;
    }

    /**
     * Example: parseAge(null, 99) gives 99 and parseAge(25, 99) gives 25.
     */
    private int parseAge(Integer age, int defaultValue) {
        return age != null ? age : defaultValue;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isNonBlockable() {
        return nonBlockable;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isRecentlyAdded() {
        return recentlyAdded;
    }

    /**
     * Exact, case-sensitive match, so "official" or a null friendType gives false.
     */
    public boolean isOfficial() {
        return "OFFICIAL".equals(friendType);
    }

    /**
     * Looks the id up first. addFriend is called only when the store has no entry for this id;
     * otherwise updateFriend is called, so repeated saves of one friend go through the update
     * path.
     */
    public void save(Context context) {
        FriendDatabase friendStore = FriendDatabase.getInstance(context);
        if (friendStore.getFriendById(friendId) == null) {
            friendStore.addFriend(this);
        } else {
            friendStore.updateFriend(this);
        }
    }

    public boolean isSameFriend(FriendEntry anotherFriend) {
        // Compares ids only, so two entries with different names but the same friendId count as
        // the same friend; a null id on this entry always gives false.
        return friendId != null && friendId.equals(anotherFriend.getFriendId());
    }

    /**
     * String.compareTo is case-sensitive and compares UTF-16 code units, so "Zoe" sorts before
     * "amy" because 'Z' (90) is less than 'a' (97).
     */
    public int compareByName(FriendEntry another) {
        return getSimpleName().compareTo(another.getSimpleName());
    }

    /**
     * Example: entry.toBuilder().setHidden(true).build() returns a new entry that differs only in
     * hidden.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Only state, alias, large image URL, hidden and recently added have setters; every other
     * field keeps what the constructor gave it.
     */
    public static final class Builder {
        private String friendId;
        private String state;
        private String simpleName;
        private String alias;
        private String gender;
        private int age;
        private long goodCount;
        private Location location;
        private String smallImageUrl;
        private String largeImageUrl;
        private String messageThreadId;
        private String profileMessage;
        private String friendType;
        private boolean hidden;
        private boolean nonBlockable;
        private boolean favorite;
        private boolean recentlyAdded;

        /**
         * Leaves all fields at Java defaults: null strings and location, age 0, goodCount 0 and
         * every flag false.
         */
        public Builder() {
        }

        /**
         * The image URLs are read through getThumbnailUrl and getProfileImageUrl, which return the
         * small and large URLs.
         */
        public Builder(FriendEntry f) {
            friendId = f.getFriendId();
            state = f.getState();
            simpleName = f.getSimpleName();
            alias = f.getAlias();
            gender = f.getGender();
            age = f.getAge();
            goodCount = f.getGoodCount();
            location = f.getLocation();
            smallImageUrl = f.getThumbnailUrl();
            largeImageUrl = f.getProfileImageUrl();
            messageThreadId = f.getMessageThreadId();
            profileMessage = f.getProfileMessage();
            friendType = f.getFriendType();
            hidden = f.isHidden();
            nonBlockable = f.isNonBlockable();
            favorite = f.isFavorite();
            recentlyAdded = f.isRecentlyAdded();
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setLargeImageUrl(String largeImageUrl) {
            this.largeImageUrl = largeImageUrl;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setRecentlyAdded(boolean recentlyAdded) {
            this.recentlyAdded = recentlyAdded;
            return this;
        }

        /**
         * Each call creates a new entry from the current values, so one builder can produce
         * several differing entries.
         */
        public FriendEntry build() {
            return new FriendEntry(this);
        }
    }
}
