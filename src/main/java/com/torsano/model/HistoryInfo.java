/*
 * Records one conversation history entry: the peer's identity, picture URLs and location, and the
 * last message with its sequence number. The fields are package-private, so other classes in
 * com.torsano.model can read and write them directly as well as through the setters. ChatRoomInfo
 * builds a room from an instance of this class.
 */
package com.torsano.model;

import com.dramezo.api.dto.Location;
import com.torsano.base.AzarSerializable;
import com.torsano.common.UserProfile2;

public class HistoryInfo implements AzarSerializable, UserProfile2 {
	private static final long serialVersionUID = 1591557178492641661L;

	int userNo;
	String username;
	String lastMessage;
	String simpleName;
	int age;
	long lastMessageSeqNo;
	Location location;
	String thumbnailUrl;
	String profileImageUrl;
	String messageThreadId;
	String friendId;
	boolean sentByMe;
	Boolean sentFlag = null;
	private String smallPictureUrl;
	private String nickname;
	String friendState;

	/**
	 * age arrives boxed so that a missing age can fall back to 99: null gives 99 and 27 gives 27.
	 * Every other argument is stored as given.
	 */
	public HistoryInfo(int userNo, String username, String lastMessage, String simpleName, Integer age,
			long lastMessageSeqNo, Location location,
			String thumbnailUrl, String profileImageUrl, String messageThreadId, String friendId, boolean sentByMe,
			String smallPictureUrl, String nickname, String friendState) {

		this.userNo = userNo;
		this.username = username;
		this.simpleName = simpleName;
		this.age = age == null ? 99 : age;
		this.lastMessageSeqNo = lastMessageSeqNo;
		this.lastMessage = lastMessage;
		this.location = location;
		this.thumbnailUrl = thumbnailUrl;
		this.profileImageUrl = profileImageUrl;
		this.messageThreadId = messageThreadId;
		this.friendId = friendId;
		this.sentByMe = sentByMe;
		this.smallPictureUrl = smallPictureUrl;
		this.nickname = nickname;
		this.friendState = friendState;
	}

	/**
	 * Copies another entry by feeding each of its getters into the matching constructor slot, so
	 * the new entry holds the same values. Later setter calls on either entry do not touch the
	 * other, but both share the same Location object.
	 */
	public HistoryInfo(HistoryInfo prev) {
		this(prev.getUserNo(), prev.getUsername(), prev.getLastMessage(), prev
				.getSimpleName(), prev.getAge(), prev.getLastMessageSeqNo(), prev
				.getLocation(), prev.getThumbnailUrl(), prev.getProfileImageUrl(),
				prev.getMessageThreadId(), prev.getFriendId(), prev.isSentByMe(),
				prev.getPictureUrl(), prev.getPeerNickname(), prev.getGender()
				);
	}

	public int getUserNo() {
		return userNo;
	}

	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}

	public String getUsername() {
		return username;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String message) {
		this.lastMessage = message;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public int getAge() {
		return age;
	}

	public long getLastMessageSeqNo() {
		return lastMessageSeqNo;
	}

	public Location getLocation() {
		return location;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * getSmallImageUrl and getPictureUrl both return smallPictureUrl.
	 */
	public String getSmallImageUrl() {
		return smallPictureUrl;
	}

	public String getLargeImageUrl() {
		return nickname;
	}

	@Override
	public String getGender() {
		return friendState;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public void setMessageThreadId(String messageThreadId) {
		this.messageThreadId =  messageThreadId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public boolean isSentByMe() {
		return sentByMe;
	}

	public String getPictureUrl() {
		return smallPictureUrl;
	}

	public String getPeerNickname() {
		return nickname;
	}
}
