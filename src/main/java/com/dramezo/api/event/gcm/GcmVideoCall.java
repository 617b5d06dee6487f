package com.dramezo.api.event.gcm;

import com.dramezo.api.dto.VideoCallInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * shrink is not overridden here, so it always returns null for this event, however large
 * videoCallInfo is.
 */
public class GcmVideoCall extends GcmEvent {

	private static final long serialVersionUID = 1L;
	
	/** The ID of the user who has received the video call request. */
	private final String userId;
	
	/** The ID of the message thread that sent this event. */
	private final String messageThreadId;
	
	/** Information of the video call. */
	private final VideoCallInfo videoCallInfo;
	
	/**
	 * The arguments are stored without checks, and any of them may be null.
	 */
	@JsonCreator
	public GcmVideoCall(@JsonProperty("userId") String userId, @JsonProperty("messageThreadId") String messageThreadId,
			@JsonProperty("videoCallInfo") VideoCallInfo videoCallInfo) {
		this.userId = userId;
		this.messageThreadId = messageThreadId;
		this.videoCallInfo = videoCallInfo;
	}

	public String getUserId() {
		return userId;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public VideoCallInfo getVideoCallInfo() {
		return videoCallInfo;
	}

	@Override
	public String getType() {
		return GcmVideoCall.class.getSimpleName();
	}

	@Override
	public String toString() {
		return "GcmVideoCall [userId=" + userId + ", messageThreadId=" + messageThreadId
				+ ", videoCallInfo=" + videoCallInfo + "]";
	}

}
