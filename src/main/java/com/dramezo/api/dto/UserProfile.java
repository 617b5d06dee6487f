/*
 * Carries a user's profile in final fields that Jackson fills through the annotated constructor,
 * matching each JSON key to the name in a JsonProperty annotation, and the getters return those
 * values unchanged. Fields marked NON_NULL are left out of serialized JSON when null, so absent
 * optional data such as age or goodCount is not written as an explicit null. The string constants
 * name values for the state and login-type fields, but nothing here validates the fields against
 * them.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class UserProfile implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Image-state values. profileImageState is a plain string, so a value outside these four
	 * passes through unchecked.
	 */
	public static final String PROFILE_IMAGE_STATE_NOT_UPLOADED = "NOT_UPLOADED";
	public static final String PROFILE_IMAGE_STATE_PENDING = "PENDING";
	public static final String PROFILE_IMAGE_STATE_OK = "OK";
	public static final String PROFILE_IMAGE_STATE_REJECTED = "REJECTED";
	
	/**
	 * Login-type values. loginType is a plain string and also accepts values outside this set.
	 */
	public static final String PROFILE_LOGIN_TYPE_KAKAO = "KAKAO";
	public static final String PROFILE_LOGIN_TYPE_FACEBOOK = "FACEBOOK";
	public static final String PROFILE_LOGIN_TYPE_LINE = "LINE";
	public static final String PROFILE_LOGIN_TYPE_WEIBO = "WEIBO";
	public static final String PROFILE_LOGIN_TYPE_QQ = "QQ";
	public static final String PROFILE_LOGIN_TYPE_GOOGLE = "GOOGLE";
	public static final String PROFILE_LOGIN_TYPE_TWITTER = "TWITTER";
	public static final String PROFILE_LOGIN_TYPE_EMAIL = "EMAIL";
	
	/**
	 * Integer constant next to the nullable uniqueProfile field, which holds whatever number
	 * arrives, or null when the key is absent.
	 */
	public static final int UNIQUE_PROFILE_VIP = 1;

	/**
	 * Nickname review states. nicknameReviewState keeps any string and is omitted from output when
	 * null.
	 */
	public static final String PROFILE_NICKNAME_STATE_PENDING = "PENDING";
	public static final String PROFILE_NICKNAME_STATE_ACCEPTED = "ACCEPTED";
	public static final String PROFILE_NICKNAME_STATE_REJECTED = "REJECTED";

	
	private final Location location;

	/**
	 * Omitted from serialized JSON when null, unlike location, which has no such annotation.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	
	private final Location alternativeLocation;
	/**
	 * Primitive, so a missing coolPoint key yields 0 under Jackson's default settings rather than
	 * null.
	 */
	private final long coolPoint;
	/**
	 * Still read from JSON, kept, and printed by toString despite the deprecation mark.
	 */
	@Deprecated
	
	private final String popularity;
	private final String profileMessage;
	private final String gender;
	private final String country;
	private final String language;
	private final String thumbnailImageUrl;
	private final String profileImageUrl;
	
	private final String profileImageState;
	private final String simpleName;
	private final String loginType;
	private final String username;
	private final String azarId;
	private final String originalName;
	/**
	 * Primitive like coolPoint, so an absent birthYear becomes 0 by default, while the separate
	 * age field stays null when absent.
	 */
	private final int birthYear;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final InstagramIntegrationInfo instagramIntegrationInfo;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final String nicknameReviewState;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Integer age;

	/**
	 * The list is kept by reference and not copied, so changes made through getProfileImages reach
	 * this object.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final List<ProfileImage> profileImages;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Integer uniqueProfile;

	/**
	 * Boxed Long, so an absent count stays null and is then left out of output, unlike the
	 * primitive coolPoint.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Long goodCount;
	
	/**
	 * Each parameter binds to the JSON key named in its annotation. Renaming a Java parameter
	 * changes nothing on the wire, but editing an annotation string changes the expected key.
	 * Parameter order does not follow field order, so direct callers must match this signature
	 * exactly.
	 */
	@JsonCreator
	public UserProfile(@JsonProperty("loginType") String loginType, @JsonProperty("username") String username, @JsonProperty("simpleName") String simpleName,
			@JsonProperty("gender") String gender, @JsonProperty("birthYear") int birthYear, @JsonProperty("country") String country, @JsonProperty("language") String language,
			@JsonProperty("location") Location location, @JsonProperty("alternativeLocation") Location alternativeLocation,
			@JsonProperty("thumbnailImageUrl") String thumbnailImageUrl, @JsonProperty("profileImageUrl") String profileImageUrl, @JsonProperty("profileImageState") String profileImageState,
			@JsonProperty("coolPoint") long coolPoint, @JsonProperty("popularity") @Deprecated String popularity, @JsonProperty("profileMessage") String profileMessage,
			@JsonProperty("azarId") String azarId, @JsonProperty("originalName") String originalName,
			@JsonProperty("instagramIntegrationInfo") InstagramIntegrationInfo instagramIntegrationInfo,
			@JsonProperty("nicknameReviewState") String nicknameReviewState, @JsonProperty("age") Integer age,
			@JsonProperty("uniqueProfile") Integer uniqueProfile, @JsonProperty("profileImages") List<ProfileImage> profileImages,
			@JsonProperty("goodCount") Long goodCount) {
		this.loginType = loginType;
		this.username = username;
		this.simpleName = simpleName;
		this.gender = gender;
		this.birthYear = birthYear;
		this.country = country;
		this.language = language;
		this.location = location;
		this.alternativeLocation = alternativeLocation;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.profileImageUrl = profileImageUrl;
		this.profileImageState = profileImageState;
		this.coolPoint = coolPoint;
		this.popularity = popularity;
		this.profileMessage = profileMessage;
		this.azarId = azarId;
		this.originalName = originalName;
		this.instagramIntegrationInfo = instagramIntegrationInfo;
		this.nicknameReviewState = nicknameReviewState;
		this.age = age;
		this.profileImages = profileImages;
		this.uniqueProfile = uniqueProfile;
		this.goodCount = goodCount;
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

	public String getGender() {
		return gender;
	}

	public int getBirthYear() {
		return birthYear;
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

	public Location getAlternativeLocation() {
		return alternativeLocation;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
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

	@Deprecated
	public String getPopularity() {
		return popularity;
	}

	public String getProfileMessage() {
		return profileMessage;
	}

	public String getAzarId() {
		return azarId;
	}

	public String getOriginalName() {
		return originalName;
	}

	public InstagramIntegrationInfo getInstagramIntegrationInfo()
	{
		return instagramIntegrationInfo;
	}

	public String getNicknameReviewState()
	{
		return nicknameReviewState;
	}

	public Integer getAge()
	{
		return age;
	}

	public Integer getUniqueProfile()
	{
		return uniqueProfile;
	}

	/**
	 * Returns the same list instance the constructor received, or null if the key was absent.
	 */
	public List<ProfileImage> getProfileImages()
	{
		return profileImages;
	}

	public Long getGoodCount()
	{
		return goodCount;
	}

	@Override
	public String toString()
	{
		// Prints every field, with strings in single quotes and nested objects through their own
		// toString, including the deprecated popularity.
		return "UserProfile{" +
			   "loginType='" + loginType + '\'' +
			   ", username='" + username + '\'' +
			   ", simpleName='" + simpleName + '\'' +
			   ", gender='" + gender + '\'' +
			   ", birthYear=" + birthYear +
			   ", country='" + country + '\'' +
			   ", language='" + language + '\'' +
			   ", location=" + location +
			   ", alternativeLocation=" + alternativeLocation +
			   ", thumbnailImageUrl='" + thumbnailImageUrl + '\'' +
			   ", profileImageUrl='" + profileImageUrl + '\'' +
			   ", profileImageState='" + profileImageState + '\'' +
			   ", coolPoint=" + coolPoint +
			   ", popularity='" + popularity + '\'' +
			   ", profileMessage='" + profileMessage + '\'' +
			   ", azarId='" + azarId + '\'' +
			   ", originalName='" + originalName + '\'' +
			   ", instagramIntegrationInfo=" + instagramIntegrationInfo +
			   ", nicknameReviewState='" + nicknameReviewState + '\'' +
			   ", age=" + age +
			   ", profileImages=" + profileImages +
			   ", uniqueProfile=" + uniqueProfile +
			   ", goodCount=" + goodCount +
			   '}';
	}
}
