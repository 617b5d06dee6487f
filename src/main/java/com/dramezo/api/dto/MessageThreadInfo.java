/*
 * Immutable summary of one message thread for listing. It holds the thread id, the other party's
 * FriendInfo, a preview of the last message with its sequence number, sender side and time, the
 * read positions of the user and the peer, and closed, text-only and read-only flags. It also
 * holds a nested MessageThreadConfig, a broker channel name and an optional translation-support
 * flag. Jackson builds it through the annotated constructor. Only translationSupported carries a
 * JsonInclude rule, so the other fields are written even when null, unless the mapper is
 * configured otherwise.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

public class MessageThreadInfo implements Serializable {

	//
	//	Static Variables
	//

	private static final long serialVersionUID = 1L;


	//
	//	Instance Variables
	//

	private final String messageThreadId;
	private final FriendInfo friendInfo;
	private final String lastMessage;
	/**
	 * Sequence positions are boxed Longs, so each may be null. Code that compares
	 * messageSeqNoUserRead or messageSeqNoPeerRead with lastMessageSeqNo must check for null
	 * before unboxing.
	 */
	private final Long lastMessageSeqNo;
	/**
	 * Primitive, so an absent JSON property becomes false.
	 */
	private final boolean lastMessageSentByMe;
	private final Date dateLastMessageSent;
	private final Long messageSeqNoUserRead;
	private final Long messageSeqNoPeerRead;
	/**
	 * These three flags are primitives: an absent property reads as false and all three are always
	 * written.
	 */
	private final boolean closed;
	private final boolean textOnly;
	/**
	 * Stored as given and may be null; no default MessageThreadConfig is substituted here.
	 */
	private final MessageThreadConfig messageThreadConfig;
	private final boolean readOnly;
	private final String brokerChannelName;
	/**
	 * Tri-state: null is omitted from JSON, while true and false are both written.
	 */
	@JsonInclude(Include.NON_NULL)
	private final Boolean translationSupported;


	@JsonCreator
	public MessageThreadInfo(
			@JsonProperty("messageThreadId") String messageThreadId,
			@JsonProperty("friendInfo") FriendInfo friendInfo,
			@JsonProperty("lastMessage") String lastMessage,
			@JsonProperty("lastMessageSeqNo") Long lastMessageSeqNo,
			@JsonProperty("lastMessageSentByMe") boolean lastMessageSentByMe,
			@JsonProperty("dateLastMessageSent") Date dateLastMessageSent,
			@JsonProperty("messageSeqNoUserRead") Long messageSeqNoUserRead,
			@JsonProperty("messageSeqNoPeerRead") Long messageSeqNoPeerRead,
			@JsonProperty("closed") boolean closed,
			@JsonProperty("textOnly") boolean textOnly,
			@JsonProperty("messageThreadConfig") MessageThreadConfig messageThreadConfig,
			@JsonProperty("readOnly") boolean readOnly,
			@JsonProperty("brokerChannelName") String brokerChannelName,
			@JsonProperty("translationSupported") Boolean translationSupported
	) {
		this.messageThreadId = messageThreadId;
		this.friendInfo = friendInfo;
		this.lastMessage = lastMessage;
		this.lastMessageSeqNo = lastMessageSeqNo;
		this.lastMessageSentByMe = lastMessageSentByMe;
		this.dateLastMessageSent = dateLastMessageSent;
		this.messageSeqNoUserRead = messageSeqNoUserRead;
		this.messageSeqNoPeerRead = messageSeqNoPeerRead;
		this.closed = closed;
		this.textOnly = textOnly;
		this.messageThreadConfig = messageThreadConfig;
		this.readOnly = readOnly;
		this.brokerChannelName = brokerChannelName;
		this.translationSupported = translationSupported;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public FriendInfo getFriendInfo() {
		return friendInfo;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public Long getLastMessageSeqNo() {
		return lastMessageSeqNo;
	}

	public boolean isLastMessageSentByMe() {
		return lastMessageSentByMe;
	}

	public Date getDateLastMessageSent() {
		return dateLastMessageSent;
	}

	public Long getMessageSeqNoUserRead() {
		return messageSeqNoUserRead;
	}

	public Long getMessageSeqNoPeerRead() {
		return messageSeqNoPeerRead;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isTextOnly() {
		return textOnly;
	}

	public MessageThreadConfig getMessageThreadConfig() {
		return messageThreadConfig;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getBrokerChannelName() {
		return brokerChannelName;
	}

	public Boolean getTranslationSupported() {
		return translationSupported;
	}

	@Override
	public String toString() {
		// Nested friendInfo and messageThreadConfig are rendered through their own toString.
		return "MessageThreadInfo{" +
				"messageThreadId='" + messageThreadId + '\'' +
				", friendInfo=" + friendInfo +
				", lastMessage='" + lastMessage + '\'' +
				", lastMessageSeqNo=" + lastMessageSeqNo +
				", lastMessageSentByMe=" + lastMessageSentByMe +
				", dateLastMessageSent=" + dateLastMessageSent +
				", messageSeqNoUserRead=" + messageSeqNoUserRead +
				", messageSeqNoPeerRead=" + messageSeqNoPeerRead +
				", closed=" + closed +
				", textOnly=" + textOnly +
				", messageThreadConfig=" + messageThreadConfig +
				", readOnly=" + readOnly +
				", brokerChannelName='" + brokerChannelName + '\'' +
				", translationSupported=" + translationSupported +
				'}';
	}
}
