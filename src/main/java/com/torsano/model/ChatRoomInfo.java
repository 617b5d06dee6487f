/*
 * Describes one chat room, built in one of three ways: with every value given, from a
 * ChatThreadInfo, or from a HistoryInfo conversation. Each of the last two paths builds a
 * ProfileInfo from the peer's name, location, gender and picture, and only the conversation path
 * keeps its source HistoryInfo. Setters let callers patch the thread id, friend id, last message,
 * profile and flags after construction.
 */
package com.torsano.model;

import com.torsano.base.AzarSerializable;

public class ChatRoomInfo implements AzarSerializable {
	private static final long serialVersionUID = 5512056339391405110L;

	private String messageThreadId;
	private String friendId;
	private String lastMessage;
	private String threadName;
	private ProfileInfo profile;
	private HistoryInfo history;
	private boolean readOnly;
	private boolean deleted;
	private boolean active;
	/**
	 * Copied from the thread's peer-read sequence number; -1 when no read position is known, which
	 * is always the case in the conversation constructor.
	 */
	private long readMark;
	private boolean notificationEnabled;

	public ChatRoomInfo(String messageThreadId, String friendId, String threadName,
			ProfileInfo profile, HistoryInfo history, boolean readOnly, boolean deleted,
			boolean active, long readMark, boolean notificationEnabled) {
		this.messageThreadId = messageThreadId;
		this.friendId = friendId;
		this.threadName = threadName;
		this.profile = profile;
		this.history = history;
		this.readOnly = readOnly;
		this.deleted = deleted;
		this.active = active;
		this.readMark = readMark;
		this.notificationEnabled = notificationEnabled;
	}

	/**
	 * Built from a thread. There is no last message, thread name or history. The room is never
	 * active, and notificationEnabled takes the thread's visible flag.
	 */
	public ChatRoomInfo(ChatThreadInfo thread) {
		this.messageThreadId = thread.getThreadId();
		this.friendId = thread.getFriendId();
		this.lastMessage = null;
		this.threadName = null;
		// The friend's profile image URL becomes the ProfileInfo thumbnail, and location and
		// gender pass through unchanged.
		this.profile = new ProfileInfo(thread.getFriendName(),
				thread.getLocation(),
				thread.getGender(),
				thread.getProfileImageUrl());
		this.history = null;
		this.readOnly = thread.isReadOnly();
		this.deleted = thread.isDeleted();
		this.active = false;
		this.readMark = thread.getSeqNoReadMark();
		this.notificationEnabled = thread.isVisible();
	}

	/**
	 * A conversation yields an active, writable, undeleted room with notifications on.
	 * messageThreadId is not assigned, so it stays null until setMessageThreadId is called, and
	 * readMark is -1 because a conversation carries no read position.
	 */
	public ChatRoomInfo(HistoryInfo conversation) {
		this.friendId = conversation.getFriendId();
		this.lastMessage = conversation.getLastMessage();
		this.threadName = null;

		// The conversation's small picture URL (getPictureUrl) becomes the profile thumbnail.
		profile = new ProfileInfo(conversation.getSimpleName(),
				conversation.getLocation(),
				conversation.getGender(),
				conversation.getPictureUrl());

		this.history = conversation;
		this.readOnly = false;
		this.deleted = false;
		this.active = true;
		this.readMark = -1;
		this.notificationEnabled = true;
	}

	public String getMessageThreadId() {
		return messageThreadId;
	}

	public void setMessageThreadId(String messageThreadId) {
		this.messageThreadId = messageThreadId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public String getThreadName() {
		return threadName;
	}

	public ProfileInfo getProfile() {
		return profile;
	}

	public void setProfile(ProfileInfo profile) {
		this.profile = profile;
	}

	public HistoryInfo getHistory() {
		return history;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isActive() {
		return active;
	}

	public void setFriendId(String id) {
		this.friendId = id;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public long getReadMark() {
		return readMark;
	}

	public void setNotificationEnabled(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}
}
