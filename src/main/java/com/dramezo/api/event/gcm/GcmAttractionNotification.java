/*
 * Immutable notification payload for one user. Jackson builds it through the @JsonCreator
 * constructor and writes it back out through the getters. Each getter's bean property name matches
 * a constructor @JsonProperty name, so the JSON round-trips field for field. It carries every
 * field of GcmNotification plus attractionType, and getType reports this class's own simple name,
 * so the two payloads identify themselves differently. The display switches are held as strings
 * and passed through unparsed.
 */
package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the GCM event that handles notification.
 */
public class GcmAttractionNotification extends GcmEvent {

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
     * This field has no NON_NULL rule, so a null criteriaCode is still written to the JSON as an
     * explicit null, unlike the three annotated fields below.
     */
    private final String criteriaCode;
    
    /**
     * Left out of the serialized JSON entirely when null; imageUrl and isShowOnLock follow the
     * same rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String attributionData;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String imageUrl;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String isShowOnLock;
    
    private final String attractionType;

    /**
     * Constructs from all the fields
     */
    @JsonCreator    
    public GcmAttractionNotification(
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
          	@JsonProperty("isShowOnLock") String isShowOnLock,
          	@JsonProperty("attractionType") String attractionType) {
        // Stores each argument exactly as given, with no checks or defaults, so any of them,
        // including messageId and attractionType, may be null.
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
        this.attractionType = attractionType;
    }

    public String getUserId() {
        return userId;
    }
    
    /**
     * Under Jackson's getter naming this serializes as "isShowPopup", which matches the
     * constructor parameter. The value is a String rather than a boolean and is returned without
     * interpretation; the other flag getters work the same way.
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
        // Returns "GcmAttractionNotification", the simple class name, as GcmEvent expects;
        // renaming the class changes the value.
        return GcmAttractionNotification.class.getSimpleName();
    }

    /**
     * A boxed Long, so a messageId missing from the JSON becomes null rather than 0.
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

	public String getAttractionType() {
		return attractionType;
	}

	@Override
    public String toString() {
    	// Lists all thirteen fields, with nulls printed as the text null. Unlike
    	// GcmCoolPointReceived and GcmTextMessage, it does not append super.toString().
    	return "GcmAttractionNotification{" +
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
    			", attractionType='" + attractionType + '\'' +
    			'}';
    }
}
