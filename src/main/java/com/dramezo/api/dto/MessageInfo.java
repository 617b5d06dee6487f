/*
 * Immutable record of one message in a thread: sequence number, sender side, send time and
 * content, plus optional title, media, button caption, link, video-call status, system-message
 * flag, translation and system-message type. Four factory methods build the common shapes by
 * passing null for the parts they don't use, and Jackson uses the annotated constructor. The
 * JsonInclude annotations drop unset optional parts on output. For example, a message from
 * newTextMessageInfo serializes with only messageSeqNo, sentByMe, dateMessageSent and
 * messageContent.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

public class MessageInfo implements Serializable {

	//
	//	Constants
	//

	public static final String MESSAGE_CONTENT_IMAGE = "<<\uD83D\uDDBC>>";
	/**
	 * Fixed content strings for video-call outcomes. The FINISHED entry is a prefix ending in a
	 * space rather than a complete value, so matching it needs startsWith, not equals.
	 */
	public static final String MESSAGE_CONTENT_VIDEO_CALL_NOT_RESPONDED = "<<\u260E>> NOT_RESPONDED";
	public static final String MESSAGE_CONTENT_VIDEO_CALL_DECLINED = "<<\u260E>> DECLINED";
	public static final String MESSAGE_CONTENT_VIDEO_CALL_ANSWERED = "<<\u260E>> ANSWERED";
	public static final String MESSAGE_CONTENT_VIDEO_CALL_CANCELED = "<<\u260E>> CANCELED";
	public static final String MESSAGE_CONTENT_VIDEO_CALL_FINISHED_PREFIX = "<<\u260E>> FINISHED ";

	public static final String MESSAGE_CONTENT_TRANSLATION_FAILED = "__TRANSLATION_FAILED__";

	/**
	 * Values intended for systemMessageType. That field is a free string and is not checked
	 * against this list.
	 */
	public static final String TYPE_SYSTEM_MESSAGE_CONTENT_IMAGE_RECEIVED = "contentImageReceived";
	public static final String TYPE_SYSTEM_MESSAGE_CONTENT_IMAGE_SENT = "contentImageSent";
	public static final String TYPE_SYSTEM_MESSAGE_FRIEND_REQUEST_BY_PEER = "friendRequestedByPeer";
	public static final String TYPE_SYSTEM_MESSAGE_FRIEND_REQUEST_BY_USER = "friendRequestedByUser";
	public static final String TYPE_SYSTEM_MESSAGE_FRIEND_ACCEPTED_BY_PEER = "friendAcceptByPeer";
	public static final String TYPE_SYSTEM_MESSAGE_FRIEND_ACCEPTED_BY_USER = "friendAcceptByUser";

	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Factory Functions
	//

	public static MessageInfo newTextMessageInfo(long messageSeqNo, boolean sentByMe, Date dateMessageSent, String messageContent) {

		// Plain text message: every optional part, including systemMessage, is null, so none of
		// them appear in JSON and getSystemMessage returns null.
		return new MessageInfo(
				messageSeqNo,
				sentByMe,
				dateMessageSent,
				messageContent,
				null,   // title
				null,   // mediaInfo
				null,   // buttonCaption
				null,   // linkUrl
				null,   // videoCallStatus
				null,   // systemMessage
				null,	// translatedMessage
				null	// systemMessageType
		);
	}

	public static MessageInfo newTranslatedTextMessageInfo(long messageSeqNo, boolean sentByMe, Date dateMessageSent
			, String messageContent, boolean systemMessage, String translatedMessage, String systemMessageType) {

		// The caller chooses systemMessage and systemMessageType. The boolean argument autoboxes,
		// so systemMessage is never null here and is always serialized.
		return new MessageInfo(
				messageSeqNo,
				sentByMe,
				dateMessageSent,
				messageContent,
				null,   // title
				null,   // mediaInfo
				null,   // buttonCaption
				null,   // linkUrl
				null,   // videoCallStatus
				systemMessage,
				translatedMessage,
				systemMessageType
		);
	}

	public static MessageInfo newVideoCallMessageInfo(long messageSeqNo, boolean sentByMe, Date dateMessageSent
			, String messageContent, VideoCallStatus videoCallStatus, boolean systemMessage, String systemMessageType) {

		// Carries the call status but no translation or media. As in the translated factory,
		// systemMessage is always non-null.
		return new MessageInfo(
				messageSeqNo,
				sentByMe,
				dateMessageSent,
				messageContent,
				null, // title
				null,   // mediaInfo
				null,   // buttonCaption
				null,   // linkUrl
				videoCallStatus,
				systemMessage,
				null,	// translatedMessage
				systemMessageType
		);
	}

	public static MessageInfo newSystemMessageInfo(long messageSeqNo, Date dateMessageSent, String messageContent, String systemMessageType) {

		// sentByMe is fixed to false and systemMessage to true, so callers only supply the
		// sequence number, time, content and type.
		return new MessageInfo(
				messageSeqNo,
				false,   // sentByMe
				dateMessageSent,
				messageContent,
				null,   // title
				null,   // mediaInfo
				null,   // buttonCaption
				null,   // linkUrl
				null,   // videoCallStatus
				true,   // systemMessage
				null,	// translatedMessage
				systemMessageType
		);
	}


	//
	//	Instance Variables
	//

	private final long messageSeqNo;
	private final boolean sentByMe;
	/**
	 * The Date is stored and returned as the same reference, with no copy made in this class.
	 */
	private final Date dateMessageSent;
	private final String messageContent;
	/**
	 * NON_EMPTY omits both null and "". The NON_NULL fields below still write "" when given an
	 * empty string.
	 */
	@JsonInclude(Include.NON_EMPTY)
	private final String title;
	@JsonInclude(Include.NON_NULL)
	private final MediaInfo mediaInfo;
	@JsonInclude(Include.NON_EMPTY)
	private final String buttonCaption;
	@JsonInclude(Include.NON_EMPTY)
	private final String linkUrl;
	@JsonInclude(Include.NON_NULL)
	private final VideoCallStatus videoCallStatus;
	/**
	 * Boxed so it can be unset. Only newTextMessageInfo (and callers passing null directly) leave
	 * it null, and in that case it is omitted from JSON.
	 */
	@JsonInclude(Include.NON_NULL)
	private final Boolean systemMessage;
	@JsonInclude(Include.NON_NULL)
	private final String translatedMessage;
	@JsonInclude(Include.NON_NULL)
	private final String systemMessageType;


	@JsonCreator
	public MessageInfo(@JsonProperty("messageSeqNo") long messageSeqNo
			, @JsonProperty("sentByMe") boolean sentByMe
			, @JsonProperty("dateMessageSent") Date dateMessageSent
			, @JsonProperty("messageContent") String messageContent
			, @JsonProperty("title") String title
			, @JsonProperty("mediaInfo") MediaInfo mediaInfo
			, @JsonProperty("buttonCaption") String buttonCaption
			, @JsonProperty("linkUrl") String linkUrl
			, @JsonProperty("videoCallStatus") VideoCallStatus videoCallStatus
			, @JsonProperty("systemMessage") Boolean systemMessage
			, @JsonProperty("translatedMessage") String translatedMessage
			, @JsonProperty("systemMessageType") String systemMessageType
	) {
		this.messageSeqNo = messageSeqNo;
		this.sentByMe = sentByMe;
		this.dateMessageSent = dateMessageSent;
		this.messageContent = messageContent;
		this.title = title;
		this.mediaInfo = mediaInfo;
		this.buttonCaption = buttonCaption;
		this.linkUrl = linkUrl;
		this.videoCallStatus = videoCallStatus;
		this.systemMessage = systemMessage;
		this.translatedMessage = translatedMessage;
		this.systemMessageType = systemMessageType;
	}


	public long getMessageSeqNo() {
		return messageSeqNo;
	}

	public boolean isSentByMe() {
		return sentByMe;
	}

	public Date getDateMessageSent() {
		return dateMessageSent;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getTitle() {
		return title;
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public String getButtonCaption() {
		return buttonCaption;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public VideoCallStatus getVideoCallStatus() {
		return videoCallStatus;
	}

	/**
	 * Can return null for plain text messages, so unboxing the result needs a null check first.
	 */
	public Boolean getSystemMessage() {
		return systemMessage;
	}

	public String getTranslatedMessage() {
		return translatedMessage;
	}

	public String getSystemMessageType() {
		return systemMessageType;
	}

	@Override
	public String toString() {
		return "MessageInfo{" +
				"messageSeqNo=" + messageSeqNo +
				", sentByMe=" + sentByMe +
				", dateMessageSent=" + dateMessageSent +
				", messageContent='" + messageContent + '\'' +
				", title='" + title + '\'' +
				", mediaInfo=" + mediaInfo +
				", buttonCaption='" + buttonCaption + '\'' +
				", linkUrl='" + linkUrl + '\'' +
				", videoCallStatus=" + videoCallStatus +
				", systemMessage=" + systemMessage +
				", translatedMessage='" + translatedMessage + '\'' +
				", systemMessageType='" + systemMessageType + '\'' +
				'}';
	}
}
