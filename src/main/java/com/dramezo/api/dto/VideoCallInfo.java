/*
 * Bundles the data for a video call as read from JSON: the peer's friend info, signaling info,
 * updated inventory items, peer locale and several flags. Jackson fills every field through the
 * annotated constructor, and the getters return the values unchanged. The three Boolean flags are
 * nullable and are left out of serialized output when null, while the primitive fields are always
 * written, false or 0 included.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public class VideoCallInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final long messageSeqNo;
	private final SignalingInfo signalingInfo;
	private final SimpleFriendInfo friendInfo;
	/**
	 * The array is stored and returned without copying, so writes into the array from
	 * getUpdatedItems change this object even though the field is final.
	 */
	private final InventoryItem[] updatedItems;
	/**
	 * Primitives, so a missing highDefinitionVideo or initiator key yields false by default.
	 */
	private final boolean highDefinitionVideo;
	private final boolean initiator;
	private final LocaleInfo peerLocaleInfo;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Boolean verboseIceCandidatesOnly;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Boolean canTranslateTextChat;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final Boolean chatNotSupported;

	/**
	 * The parameter order differs from the field order, with chatNotSupported before
	 * verboseIceCandidatesOnly and canTranslateTextChat. All three are Boolean, so a misordered
	 * direct call still compiles.
	 */
	@JsonCreator
	public VideoCallInfo(@JsonProperty("friendInfo") SimpleFriendInfo friendInfo, @JsonProperty("messageSeqNo") long messageSeqNo, @JsonProperty("signalingInfo") SignalingInfo signalingInfo,
			@JsonProperty("updatedItems") InventoryItem[] updatedItems, @JsonProperty("highDefinitionVideo") boolean highDefinitionVideo, @JsonProperty("initiator") boolean initiator,
			@JsonProperty("peerLocaleInfo") LocaleInfo peerLocaleInfo, @JsonProperty("chatNotSupported") Boolean chatNotSupported, @JsonProperty("verboseIceCandidatesOnly") Boolean verboseIceCandidatesOnly,
			@JsonProperty("canTranslateTextChat") Boolean canTranslateTextChat) {
		this.friendInfo = friendInfo;
		this.messageSeqNo = messageSeqNo;
		this.signalingInfo = signalingInfo;
		this.updatedItems = updatedItems;
		this.highDefinitionVideo = highDefinitionVideo;
		this.initiator = initiator;
		this.peerLocaleInfo = peerLocaleInfo;
		this.chatNotSupported = chatNotSupported;
		this.verboseIceCandidatesOnly = verboseIceCandidatesOnly;
		this.canTranslateTextChat = canTranslateTextChat;
	}

	public SimpleFriendInfo getFriendInfo() {
		return friendInfo;
	}

	public long getMessageSeqNo() {
		return messageSeqNo;
	}

	public SignalingInfo getSignalingInfo() {
		return signalingInfo;
	}
	
	public InventoryItem[] getUpdatedItems() {
		return updatedItems;
	}

	public boolean isHighDefinitionVideo() {
		return highDefinitionVideo;
	}

	public boolean isInitiator() {
		return initiator;
	}

	public LocaleInfo getPeerLocaleInfo() {
		return peerLocaleInfo;
	}

	public Boolean getChatNotSupported()
	{
		return chatNotSupported;
	}
	
	public Boolean getVerboseIceCandidatesOnly()
	{
		return verboseIceCandidatesOnly;
	}
	
	public Boolean getCanTranslateTextChat()
	{
		return canTranslateTextChat;
	}
	
	@Override
	public String toString() {
		// Uses Arrays.toString, so the item contents are printed instead of the array's identity
		// hash, and a null array prints as null.
		return "VideoCallInfo{" +
			   "messageSeqNo=" + messageSeqNo +
			   ", friendInfo=" + friendInfo +
			   ", signalingInfo=" + signalingInfo +
			   ", updatedItems=" + Arrays.toString(updatedItems) +
			   ", highDefinitionVideo=" + highDefinitionVideo +
			   ", initiator=" + initiator +
			   ", peerLocaleInfo=" + peerLocaleInfo +
			   ", chatNotSupported=" + chatNotSupported +
			   ", verboseIceCandidatesOnly=" + verboseIceCandidatesOnly +
			   ", canTranslateTextChat=" + canTranslateTextChat +
			   '}';
	}
}
