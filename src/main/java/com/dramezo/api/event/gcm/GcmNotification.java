/*
 * Immutable notification payload for one user. Jackson creates it through the @JsonCreator
 * constructor and serializes it through the getters, whose bean names match the constructor's
 * @JsonProperty names. The display switches are carried as strings, not booleans, and are never
 * parsed here. Only attributionData, imageUrl and isShowOnLock are dropped from the output when
 * null; the other nine fields are always written. getType tags the payload with the simple class
 * name.
 */
package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a GCM notification event.
 *
 */
public class GcmNotification extends GcmEvent {

	private static final long serialVersionUID = 1L;

	/** The ID of the user who will receive the notification. */
    private final String userId;

    /** Whether to show pop-up or not. */
    private final String isShowPopup;
    
    /** Whether to show notification or not. */
	private final String isShowNotification;
    
    /** Whether to turn on the sound. */
    private final String soundOn;
    
    /** Whether to vibrate. */
    private final String vibrateOn;
    
	/** the notification message */
	private final String msg;
    
    /** The link URL. */
    private final String link;

    /** message id */
    private final Long messageId;
    
    /**
     * This field has no NON_NULL rule, so a null criteriaCode is written out as null, unlike the
     * three annotated fields below.
     */
    private final String criteriaCode;
    
    /**
     * Omitted from the JSON when null; imageUrl and isShowOnLock follow the same rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
	private final String attributionData;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String imageUrl;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String isShowOnLock;
    
    /**
     * Constructs from all the fields
     */
    @JsonCreator    
    public GcmNotification(
    		@JsonProperty("userId") String userId,
          	@JsonProperty("isShowPopup") String isShowPopup,
          	@JsonProperty("isShowNotification")	String isShowNotification,
          	@JsonProperty("soundOn") String soundOn,
          	@JsonProperty("vibrateOn") String vibrateOn,
          	@JsonProperty("msg") String msg,
          	@JsonProperty("link") String link,
          	@JsonProperty("messageId") Long messageId,
          	@JsonProperty("criteriaCode") String criteriaCode,
          	@JsonProperty("attributionData") String attributionData,
          	@JsonProperty("imageUrl") String imageUrl,
          	@JsonProperty("isShowOnLock") String isShowOnLock) {
        // Assigns each argument as given; nothing is validated or defaulted, so null inputs stay
        // null.
        this.userId = userId;
    	this.isShowPopup = isShowPopup;
    	this.isShowNotification = isShowNotification;
        this.soundOn = soundOn;
        this.vibrateOn = vibrateOn;
        this.msg = msg;
        this.link = link;
        this.messageId = messageId;
        this.criteriaCode = criteriaCode;
        this.attributionData = attributionData;
        this.imageUrl = imageUrl;
        this.isShowOnLock = isShowOnLock;
    }

    public String getUserId() {
        return userId;
    }
    
    /**
     * Serialized as "isShowPopup" under Jackson's getter naming, which matches the constructor
     * parameter; the string value is passed through unparsed.
     */
    public String getIsShowPopup() {
		return isShowPopup;
	}

	public String getIsShowNotification() {
		return isShowNotification;
	}

	public String getSoundOn() {
		return soundOn;
	}

	public String getVibrateOn() {
		return vibrateOn;
	}

	public String getMsg() {
		return msg;
	}

	public String getLink() {
		return link;
	}

	@Override
    public String getType() {
        // Yields "GcmNotification". GcmAttractionNotification returns its own name, so the two
        // otherwise similar payloads report different types.
        return GcmNotification.class.getSimpleName();
    }

    /**
     * A boxed Long, so a messageId absent from the JSON becomes null rather than 0.
     */
    public Long getMessageId() {
		return messageId;
	}

	public String getCriteriaCode() {
		return criteriaCode;
	}

	public String getAttributionData() {
		return attributionData;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getIsShowOnLock() {
		return isShowOnLock;
	}
	
	@Override
    public String toString() {
    	// Prints all twelve fields, with null ones as the text null; messageId appears unquoted
    	// because it is a number.
    	return "GcmNotification{" +
    			"userId='" + userId + '\'' +
    			", isShowPopup='" + isShowPopup + '\'' +
    			", isShowNotification='" + isShowNotification + '\'' +
    			", soundOn='" + soundOn + '\'' +
    			", vibrateOn='" + vibrateOn + '\'' +
    			", msg='" + msg + '\'' +
    			", link='" + link + '\'' +
    			", messageId=" + messageId +
    			", criteriaCode='" + criteriaCode + '\'' +
    			", attributionData='" + attributionData + '\'' +
    			", imageUrl='" + imageUrl + '\'' +
    			", isShowOnLock='" + isShowOnLock + '\'' +
    			'}';
    }
}
