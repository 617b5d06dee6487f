/*
 * Immutable, Jackson-bound description of the matched peer, sent as a "peerProfile" event. Every
 * field is filled once by the creator constructor from JSON keys of the same names and read back
 * through plain getters. Primitive fields are always written when serialized, while boxed fields
 * marked NON_NULL drop out of the output when they are null, which lets the sender leave optional
 * data out. The class is also Java-serializable, which requires the nested DTO types to be
 * serializable whenever they are non-null.
 */
package com.dramezo.api.event.broker;

import com.dramezo.api.dto.BackgroundInfo;
import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.dramezo.api.dto.InterestInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.Position;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

public class PeerProfile implements Serializable  {
    public static final String TYPE = "peerProfile";

    /**
     * Fixed so that Java serialization of this class keeps working across builds; change it only
     * when a saved or sent stream must be rejected.
     */
    private static final long serialVersionUID = 1L;

    private final String uid;
    private final String loginType;
    private final String simpleName;
    private final String gender;
    private final String country;
    private final String language;
    private final Location location;
    private final Position position;

    /**
     * The field itself is not deprecated, but its getter is, so it is still read from JSON and
     * still written out.
     */
    private final boolean screenshotAllowed;

    private final boolean requestFriendAllowed;
    private final boolean highDefinitionVideo;
    /**
     * A plain int, so when the key is absent it stays 0 under Jackson's defaults and cannot be
     * told apart from an explicit 0.
     */
    private final int maxVideoBandwidthKbps;
    private final String sayHi;
    private final String sayCompliment;
    private final String sayAskFriend;
    private final String thumbnailImageUrl;
    private final String profileImageUrl;
    private final long coolPoint;
    /**
     * Still bound and serialized like the other fields; only the annotation marks it for removal.
     */
    @Deprecated
    private final String popularity;
    private final String profileMessage;
    private final boolean textChatSupported;
    private final boolean faceDetectionRequired;

    /**
     * The NON_NULL blocks below use boxed types so that null can mean "not sent", and null values
     * are then left out of serialized JSON instead of being written as null.
     */
    @JsonInclude(NON_NULL)
    private final Integer negotiationTimeoutSeconds;
    @JsonInclude(NON_NULL)
    private final BackgroundInfo backgroundInfo;
    @JsonInclude(NON_NULL)
    private final Boolean hasChoice;
    @JsonInclude(NON_NULL)
    private final Integer displayDelayMs;

    /**
     * When {@code true}, the peer was confirmed to have made visual abuse.
     */
    @JsonInclude(NON_NULL)
    private final Boolean confirmedVisualAbuse;
    /**
     * When {@code true}, the peer was confirmed to have made topless abuse.
     */
    @JsonInclude(NON_NULL)
    private final Boolean confirmedToplessAbuse;
    /**
     * Not marked NON_NULL, so a null mutual interest or interest array is written out as an
     * explicit JSON null.
     */
    private final InterestInfo mutualInterest;
    private final InterestInfo[] interestInfos;
    @JsonInclude(NON_NULL)
    private final InstagramIntegrationInfo instagramIntegrationInfo;

    /**
     * Written out even when it is null, unlike the boxed optional fields around it.
     */
    private final String monitorability;

    @JsonInclude(NON_NULL)
    private final Boolean pseudoAnswerPeerCueTopic;

    @JsonInclude(NON_NULL)
    private final Integer age;

    @JsonInclude(NON_NULL)
    private final Integer uniqueProfile;

    @JsonInclude(NON_NULL)
    private final Long goodCount;

    @JsonCreator
    public PeerProfile(@JsonProperty("uid") String uid,
                       @JsonProperty("loginType") String loginType,
                       @JsonProperty("simpleName") String simpleName,
                       @JsonProperty("gender") String gender,
                       @JsonProperty("country") String country,
                       @JsonProperty("language") String language,
                       @JsonProperty("location") Location location,
                       @JsonProperty("position") Position position,
                       @JsonProperty("screenshotAllowed") boolean screenshotAllowed,
                       @JsonProperty("requestFriendAllowed") boolean requestFriendAllowed,
                       @JsonProperty("highDefinitionVideo") boolean highDefinitionVideo,
                       @JsonProperty("maxVideoBandwidthKbps") int maxVideoBandwidthKbps,
                       @JsonProperty("sayHi") String sayHi,
                       @JsonProperty("sayCompliment") String sayCompliment,
                       @JsonProperty("sayAskFriend") String sayAskFriend,
                       @JsonProperty("thumbnailImageUrl") String thumbnailImageUrl,
                       @JsonProperty("profileImageUrl") String profileImageUrl,
                       @JsonProperty("coolPoint") long coolPoint,
                       @JsonProperty("popularity") @Deprecated String popularity,
                       @JsonProperty("profileMessage") String profileMessage,
                       @JsonProperty("textChatSupported") boolean textChatSupported,
                       @JsonProperty("faceDetectionRequired") boolean faceDetectionRequired,
                       @JsonProperty("negotiationTimeoutSeconds") Integer negotiationTimeoutSeconds,
                       @JsonProperty("backgroundInfo") BackgroundInfo backgroundInfo,
                       @JsonProperty("hasChoice") Boolean hasChoice,
                       @JsonProperty("displayDelayMs") Integer displayDelayMs,
                       @JsonProperty("confirmedVisualAbuse") Boolean confirmedVisualAbuse,
                       @JsonProperty("confirmedToplessAbuse") Boolean confirmedToplessAbuse,
                       @JsonProperty("mutualInterest") InterestInfo mutualInterest,
                       @JsonProperty("interestInfos") InterestInfo[] interestInfos,
                       @JsonProperty("instagramIntegrationInfo") InstagramIntegrationInfo instagramIntegrationInfo,
                       @JsonProperty("monitorability") String monitorability,
                       @JsonProperty("pseudoAnswerPeerCueTopic") Boolean pseudoAnswerPeerCueTopic,
                       @JsonProperty("age") Integer age,
                       @JsonProperty("uniqueProfile") Integer uniqueProfile,
                       @JsonProperty("goodCount") Long goodCount) {
        this.uid = uid;
        this.loginType = loginType;
        this.simpleName = simpleName;
        this.gender = gender;
        this.country = country;
        this.language = language;
        this.location = location;
        this.position = position;
        this.screenshotAllowed = screenshotAllowed;
        this.requestFriendAllowed = requestFriendAllowed;
        this.highDefinitionVideo = highDefinitionVideo;
        this.maxVideoBandwidthKbps = maxVideoBandwidthKbps;
        this.sayHi = sayHi;
        this.sayCompliment = sayCompliment;
        this.sayAskFriend = sayAskFriend;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.profileImageUrl = profileImageUrl;
        this.coolPoint = coolPoint;
        this.popularity = popularity;
        this.profileMessage = profileMessage;
        this.textChatSupported = textChatSupported;
        this.faceDetectionRequired = faceDetectionRequired;
        this.negotiationTimeoutSeconds = negotiationTimeoutSeconds;
        this.backgroundInfo = backgroundInfo;
        this.hasChoice = hasChoice;
        this.displayDelayMs = displayDelayMs;
        this.confirmedVisualAbuse = confirmedVisualAbuse;
        this.confirmedToplessAbuse = confirmedToplessAbuse;
        this.mutualInterest = mutualInterest;
        this.interestInfos = interestInfos;
        this.instagramIntegrationInfo = instagramIntegrationInfo;
        this.monitorability = monitorability;
        this.pseudoAnswerPeerCueTopic = pseudoAnswerPeerCueTopic;
        this.age = age;
        this.uniqueProfile = uniqueProfile;
        this.goodCount = goodCount;
    }

    public String getUid() {
        return uid;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public String getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public Location getLocation() {
        return location;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * Deprecated on the accessor only; the matching constructor parameter and field are not.
     */
    @Deprecated
    public boolean isScreenshotAllowed() {
        return screenshotAllowed;
    }

    public boolean isRequestFriendAllowed() {
        return requestFriendAllowed;
    }

    public boolean isHighDefinitionVideo() {
        return highDefinitionVideo;
    }

    public int getMaxVideoBandwidthKbps() {
        return maxVideoBandwidthKbps;
    }

    public String getSayHi() {
        return sayHi;
    }

    public String getSayCompliment() {
        return sayCompliment;
    }

    public String getSayAskFriend() {
        return sayAskFriend;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public long getCoolPoint() {
        return coolPoint;
    }

    @Deprecated
    public String getPopularity() {
        return popularity;
    }

    public String getProfileMessage() {
        return profileMessage;
    }

    /**
     * A boolean getter with the get prefix; Jackson still names the property textChatSupported,
     * the same as the field.
     */
    public boolean getTextChatSupported() {
        return textChatSupported;
    }

    public boolean isFaceDetectionRequired() {
        return faceDetectionRequired;
    }

    public Integer getNegotiationTimeoutSeconds() {
        return negotiationTimeoutSeconds;
    }

    public BackgroundInfo getBackgroundInfo() {
        return backgroundInfo;
    }

    /**
     * May return null, which means the sender left the key out; callers must not unbox it without
     * a check.
     */
    public Boolean getHasChoice() {
        return hasChoice;
    }

    public Integer getDisplayDelayMs() {
        return displayDelayMs;
    }

    /**
     * Instance getter, so Jackson's default detection also writes a "type" property with the
     * constant value.
     */
    public String getType() {
        return TYPE;
    }

    public Boolean getConfirmedVisualAbuse() {
        return confirmedVisualAbuse;
    }

    public Boolean getConfirmedToplessAbuse() {
        return confirmedToplessAbuse;
    }

    public InterestInfo getMutualInterest() {
        return mutualInterest;
    }

    /**
     * Returns the array passed to the constructor, not a copy, so changes made by a caller show
     * through every reference to this profile.
     */
    public InterestInfo[] getInterestInfos() {
        return interestInfos;
    }

    public InstagramIntegrationInfo getInstagramIntegrationInfo() {
        return instagramIntegrationInfo;
    }

    public String getMonitorability() {
        return monitorability;
    }

    public Boolean getPseudoAnswerPeerCueTopic() {
        return pseudoAnswerPeerCueTopic;
    }

    public Integer getAge() {
        return age;
    }

    public Integer getUniqueProfile() {
        return uniqueProfile;
    }

    public Long getGoodCount() {
        return goodCount;
    }

    /**
     * Lists every field for logging, including the deprecated and null ones.
     */
    @Override
    public String toString() {
        return "PeerProfile{" +
                "uid='" + uid + '\'' +
                ", loginType='" + loginType + '\'' +
                ", simpleName='" + simpleName + '\'' +
                ", gender='" + gender + '\'' +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", location=" + location +
                ", position=" + position +
                ", screenshotAllowed=" + screenshotAllowed +
                ", requestFriendAllowed=" + requestFriendAllowed +
                ", highDefinitionVideo=" + highDefinitionVideo +
                ", maxVideoBandwidthKbps=" + maxVideoBandwidthKbps +
                ", sayHi='" + sayHi + '\'' +
                ", sayCompliment='" + sayCompliment + '\'' +
                ", sayAskFriend='" + sayAskFriend + '\'' +
                ", thumbnailImageUrl='" + thumbnailImageUrl + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", coolPoint=" + coolPoint +
                ", popularity='" + popularity + '\'' +
                ", profileMessage='" + profileMessage + '\'' +
                ", textChatSupported=" + textChatSupported +
                ", faceDetectionRequired=" + faceDetectionRequired +
                ", negotiationTimeoutSeconds=" + negotiationTimeoutSeconds +
                ", backgroundInfo=" + backgroundInfo +
                ", hasChoice=" + hasChoice +
                ", displayDelayMs=" + displayDelayMs +
                ", confirmedVisualAbuse=" + confirmedVisualAbuse +
                ", confirmedToplessAbuse=" + confirmedToplessAbuse +
                ", mutualInterest=" + mutualInterest +
                ", interestInfos=" + Arrays.toString(interestInfos) +
                ", instagramIntegrationInfo=" + instagramIntegrationInfo +
                ", monitorability='" + monitorability + '\'' +
                ", pseudoAnswerPeerCueTopic=" + pseudoAnswerPeerCueTopic +
                ", age=" + age +
                ", uniqueProfile=" + uniqueProfile +
                ", goodCount=" + goodCount +
                '}';
    }

}
