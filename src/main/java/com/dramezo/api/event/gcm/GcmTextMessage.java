/*
 * Chat-message push event that Jackson builds through the @JsonCreator constructor. Besides the
 * user, thread, friend and message data, it carries four display switches and two optional fields
 * that are dropped from the JSON when null. shrink overrides GcmEvent's default of null: it
 * returns a copy whose message text is shorter by the requested number of characters, and that
 * copy is flagged serverFetchNeeded.
 */
package com.dramezo.api.event.gcm;

import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.SimpleFriendInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the GCM event sent by text message(MESSAGE) used for chat messages.
 */
public class GcmTextMessage extends GcmEvent {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String messageThreadId;
    private final SimpleFriendInfo friendInfo;
    private final MessageInfo textMessageInfo;
    private final boolean soundOn;
    private final boolean vibrateOn;
    private final boolean notiBarOn;
    private final boolean popupOn;
    
    /**
     * Boxed so it can be absent; when null it is left out of the JSON. shrink is the only place in
     * this class that sets it, and always to TRUE.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean serverFetchNeeded;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String attributionData;
    
    /**
     * Constructs from all the field for chat message
     */
    @JsonCreator
    public GcmTextMessage(
            @JsonProperty("userId") String userId,
            @JsonProperty("messageThreadId") String messageThreadId,
            @JsonProperty("friendInfo") SimpleFriendInfo friendInfo,
            @JsonProperty("textMessageInfo") MessageInfo textMessageInfo,
            @JsonProperty("soundOn") boolean soundOn,
            @JsonProperty("vibrateOn") boolean vibrateOn,
            @JsonProperty("notiBarOn") boolean notiBarOn,
            @JsonProperty("popupOn") boolean popupOn,
            @JsonProperty("serverFetchNeeded") Boolean serverFetchNeeded,
            @JsonProperty("attributionData") String attributionData) {
        this.userId = userId;
        this.messageThreadId = messageThreadId;
        this.friendInfo = friendInfo;
        this.textMessageInfo = textMessageInfo;
        this.soundOn = soundOn;
        this.vibrateOn = vibrateOn;
        this.notiBarOn = notiBarOn;
        this.popupOn = popupOn;
        this.serverFetchNeeded = serverFetchNeeded;
        this.attributionData = attributionData;
    }

    public String getUserId() {
        return userId;
    }
    
    public String getMessageThreadId() {
		return messageThreadId;
	}

	public SimpleFriendInfo getFriendInfo() {
		return friendInfo;
	}

	public MessageInfo getTextMessageInfo() {
		return textMessageInfo;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public boolean isVibrateOn() {
		return vibrateOn;
	}

	public boolean isNotiBarOn() {
		return notiBarOn;
	}

	public boolean isPopupOn() {
		return popupOn;
	}
	
	public boolean isServerFetchNeeded() {
		// Treats null as false, so callers get a plain boolean whether or not the field was
		// present.
		return Boolean.TRUE.equals(serverFetchNeeded);
	}
	
	public String getAttributionData() {
		return attributionData;
	}

	@Override
    public String getType() {
        return GcmTextMessage.class.getSimpleName();
    }
    
    @Override
	public GcmEvent shrink(int sizeToShrink) {
    	// Requires a non-null textMessageInfo with non-null content, and sizeToShrink plus 3 must
    	// not exceed the content length; otherwise substring throws.
    	String originalMessage = textMessageInfo.getMessageContent();
		// Removes sizeToShrink characters plus room for the ellipsis. For example, a 100-character
		// message with sizeToShrink 20 keeps the first 77 characters and appends "...", giving 80
		// characters, exactly 20 fewer.
		String shrinkedMessage = originalMessage.substring(0,
			 originalMessage.length() - sizeToShrink - "...".length()) + "...";
		
    	// Copies every MessageInfo field except two: the content, which is replaced by the
    	// shortened text, and systemData, which is dropped to null.
    	MessageInfo shrinkedMessageInfo = new MessageInfo(
    		textMessageInfo.getMessageSeqNo(), 	// messageSeqNo
    		textMessageInfo.isSentByMe(), 			// sentByMe
    		textMessageInfo.getDateMessageSent(), 	// dateMessageSent
    		shrinkedMessage,						// messageContent
    		textMessageInfo.getTitle(), 			// title
    		textMessageInfo.getMediaInfo(), 		// mediaInfo
    		textMessageInfo.getButtonCaption(), 	// buttonCaption
    		textMessageInfo.getLinkUrl(), 			// linkUrl
    		textMessageInfo.getVideoCallStatus(), 	// videoCallStatus
    		textMessageInfo.getSystemMessage(), 	// systemMessage
    		null,									// systemData
    		textMessageInfo.getSystemMessageType()	// System message type
    	);
    	
		// Builds a new event and leaves this one unchanged. Every setting is reused except
		// serverFetchNeeded, which is forced to TRUE so that isServerFetchNeeded on the copy
		// reports true.
		return new GcmTextMessage(
			this.userId, 				// userId
    		this.messageThreadId, 		// messageThreadId
    		this.friendInfo, 			// friendInfo
    		shrinkedMessageInfo, 		// textMessageInfo
    		this.soundOn, 				// soundOn
    		this.vibrateOn, 			// vibrateOn
    		this.notiBarOn, 			// notiBarOn
    		this.popupOn, 				// popupOn
    		Boolean.TRUE,				// serverFetchNeeded
    		this.attributionData		// attributionData
    	);
	}
    
    @Override
    public String toString() {
    	// Ends with super.toString(), which GcmEvent does not override, so Object's class-and-hash
    	// text follows the field list.
    	return "GcmTextMessage{" +
    			"userId='" + userId + '\'' +
    			", messageThreadId='" + messageThreadId + '\'' +
    			", friendInfo=" + friendInfo +
    			", textMessageInfo=" + textMessageInfo +
    			", soundOn=" + soundOn +
    			", vibrateOn=" + vibrateOn +
    			", notiBarOn=" + notiBarOn +
    			", popupOn=" + popupOn +
    			", serverFetchNeeded=" + serverFetchNeeded +
    			", attributionData='" + attributionData + '\'' +
    			"} " + super.toString();
    }
}
