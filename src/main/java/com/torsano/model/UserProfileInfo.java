/*
 * Immutable snapshot of a user's profile, filled from a UserProfile DTO. To change it, toBuilder
 * copies every field into a Builder, which lets callers replace the image URLs, the image state or
 * the good count and then build a new instance; the source instance stays unchanged.
 */
package com.torsano.model;

import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.UserProfile;
import com.torsano.base.AzarSerializable;
import com.torsano.common.UserProfile2;

public class UserProfileInfo implements AzarSerializable, UserProfile2 {
    private final String loginType;
    private final String username;
    private final String simpleName;
    private final String gender;
    private final int birthYear;
    private final Location location;
    private final Location alternativeLocation;
    private final String thumbnailImageUrl;
    private final String profileImageUrl;
    private final String profileImageState;
    private final long coolPoint;
    private final String azarId;
    private final String originalName;
    private final String nicknameReviewState;
    private final int age;
    private final long goodCount;

    /**
     * Each field is read once from the DTO. Only age and goodCount are null-checked: a null age
     * becomes 99, a null good count becomes 0, and every other value, null included, is kept as
     * sent.
     */
    public UserProfileInfo(UserProfile userProfile) {
        loginType = userProfile.getLoginType();
        username = userProfile.getUsername();
        simpleName = userProfile.getSimpleName();
        gender = userProfile.getGender();
        birthYear = userProfile.getBirthYear();
        location = userProfile.getLocation();
        alternativeLocation = userProfile.getAlternativeLocation();
        thumbnailImageUrl = userProfile.getThumbnailImageUrl();
        profileImageUrl = userProfile.getProfileImageUrl();
        profileImageState = userProfile.getProfileImageState();
        coolPoint = userProfile.getCoolPoint();
        azarId = userProfile.getAzarId();
        originalName = userProfile.getOriginalName();
        nicknameReviewState = userProfile.getNicknameReviewState();
        age = userProfile.getAge() != null ? userProfile.getAge() : 99;
        goodCount = userProfile.getGoodCount() != null ? userProfile.getGoodCount() : 0;
    }

    /**
     * Private, so a Builder is the only other way to create an instance. Values come straight from
     * the Builder with no 99 or 0 fallbacks, so a Builder made with the empty constructor yields
     * age 0.
     */
    private UserProfileInfo(Builder builder) {
        loginType = builder.loginType;
        username = builder.username;
        simpleName = builder.simpleName;
        gender = builder.gender;
        birthYear = builder.birthYear;
        location = builder.location;
        alternativeLocation = builder.alternativeLocation;
        thumbnailImageUrl = builder.thumbnailImageUrl;
        profileImageUrl = builder.profileImageUrl;
        profileImageState = builder.profileImageState;
        coolPoint = builder.coolPoint;
        azarId = builder.azarId;
        originalName = builder.originalName;
        nicknameReviewState = builder.nicknameReviewState;
        age = builder.age;
        goodCount = builder.goodCount;
    }

    @Override
    public String toString() {
        // Lists every field; age and goodCount are quoted as if they were strings.
        return "UserProfileInfo{" +
                "loginType='" + loginType + '\'' +
                ", username='" + username + '\'' +
                ", simpleName='" + simpleName + '\'' +
                ", gender='" + gender + '\'' +
                ", birthYear=" + birthYear +
                ", location=" + location +
                ", alternativeLocation=" + alternativeLocation +
                ", thumbnailImageUrl='" + thumbnailImageUrl + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", profileImageState='" + profileImageState + '\'' +
                ", coolPoint=" + coolPoint +
                ", azarId='" + azarId + '\'' +
                ", originalName='" + originalName + '\'' +
                ", nicknameReviewState='" + nicknameReviewState + '\'' +
                ", age='" + age + '\'' +
                ", goodCount='" + goodCount + '\'' +
                '}';
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUsername() {
        return username;
    }

    public String getSimpleName() {
        return simpleName;
    }

    @Override
    public String getGender() {
        return gender;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public Location getLocation() {
        return location;
    }

    public Location getAlternativeLocation() {
        return alternativeLocation;
    }

    public String getThumbnailImageUrl() {
        return this.thumbnailImageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getProfileImageState() {
        return profileImageState;
    }

    public long getCoolPoint() {
        return coolPoint;
    }

    public String getAzarId() {
        return azarId;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getNicknameReviewState() {
        return nicknameReviewState;
    }

    public int getAge() {
        return age;
    }

    public long getGoodCount() {
        return goodCount;
    }

    /**
     * The UserProfile2 thumbnail is thumbnailImageUrl, while getLargeImageUrl and
     * getProfileImageUrl return the full profile image URL.
     */
    @Override
    public String getThumbnailUrl() {
        return thumbnailImageUrl;
    }

    public String getLargeImageUrl() {
        return profileImageUrl;
    }

    /**
     * Only null counts as no image; an empty URL string still reports true.
     */
    public boolean hasProfileImage() {
        return profileImageUrl != null;
    }

    /**
     * The server's profile carries no subscription state, so no user counts as subscribed here.
     */
    public boolean isSubscribed() {
        return false;
    }

    /**
     * The starting point for changing a profile. For example,
     * info.toBuilder().setGoodCount(5).build() returns a new profile identical except for the
     * count, and info keeps its old count.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Mutable staging copy of every field, with four setters: the two image URLs, the image state
     * and the good count. Every other field keeps the value copied from the source profile, or
     * null and 0 when made with the empty constructor.
     */
    public static final class Builder {
        private String loginType;
        private String username;
        private String simpleName;
        private String gender;
        private int birthYear;
        private Location location;
        private Location alternativeLocation;
        private String thumbnailImageUrl;
        private String profileImageUrl;
        private String profileImageState;
        private long coolPoint;
        private String azarId;
        private String originalName;
        private String nicknameReviewState;
        private int age;
        private long goodCount;

        public Builder() {
        }

        /**
         * Reads each value through the source's getters, so the new Builder starts as an exact
         * copy. getAge returns the age after the fallback was applied, so a 99 carries over.
         */
        public Builder(UserProfileInfo copy) {
            this.loginType = copy.getLoginType();
            this.username = copy.getUsername();
            this.simpleName = copy.getSimpleName();
            this.gender = copy.getGender();
            this.birthYear = copy.getBirthYear();
            this.location = copy.getLocation();
            this.alternativeLocation = copy.getAlternativeLocation();
            this.thumbnailImageUrl = copy.getThumbnailImageUrl();
            this.profileImageUrl = copy.getProfileImageUrl();
            this.profileImageState = copy.getProfileImageState();
            this.coolPoint = copy.getCoolPoint();
            this.azarId = copy.getAzarId();
            this.originalName = copy.getOriginalName();
            this.nicknameReviewState = copy.getNicknameReviewState();
            this.age = copy.getAge();
            this.goodCount = copy.getGoodCount();
        }

        /**
         * Each setter returns this, so calls can be chained before build.
         */
        public Builder setThumbnailImageUrl(String thumbnailImageUrl) {
            this.thumbnailImageUrl = thumbnailImageUrl;
            return this;
        }

        public Builder setProfileImageUrl(String profileImageUrl) {
            this.profileImageUrl = profileImageUrl;
            return this;
        }

        public Builder setProfileImageState(String profileImageState) {
            this.profileImageState = profileImageState;
            return this;
        }

        public Builder setGoodCount(long goodCount) {
            this.goodCount = goodCount;
            return this;
        }

        /**
         * Each call creates a fresh instance from the current values, so one Builder can build
         * several profiles, and later setter calls do not affect profiles already built.
         */
        public UserProfileInfo build() {
            return new UserProfileInfo(this);
        }
    }
}
