/*
 * Holds one message thread as a list of chats needs it: the last message, unread count, read marks
 * and the peer's profile. One constructor maps a server MessageThreadInfo and fills defaults for
 * what the server leaves out; the other restores every field from stored values. Sequence numbers
 * drive the unread count and the read mark, and getDisplayTime turns the last message date into
 * short text. Setters let callers update the last message, counts and sequence values as new
 * messages arrive.
 */
package com.torsano.model;

import android.text.format.DateUtils;

import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.MessageThreadInfo;
import com.torsano.common.UserProfile2;

import java.text.DateFormat;
import java.util.Date;

public class ChatThreadInfo implements UserProfile2 {

	private String pictureUrl;
	private String profileImageUrl;
	private final String gender;
	private Location location;
	private Date lastMessageDate;
	private boolean lastMessageSentByMe;
	private final String friendName;
	private long lastMessageSeqNo;
	private String lastMessage;
	private String friendId;
	private long newMessageCount;
	private final String threadId;
	private final String friendState;
	/**
	 * Starts equal to lastMessageSeqNo when built from the server; setSeqNoBase changes it later.
	 */
	private long seqNoBase;
	/**
	 * -1 means no peer read position is known; the server constructor replaces it only for an
	 * accepted friend with a peer-read number.
	 */
	private long seqNoReadMark = -1;
	private boolean readOnly;
	private boolean deleted;
	private boolean visible;
	private boolean notificationEnabled;

	public ChatThreadInfo(MessageThreadInfo threadInfo) {
		threadId = threadInfo.getMessageThreadId();
		notificationEnabled = threadInfo.getMessageThreadConfig().isNotificationEnabled();
		lastMessage = threadInfo.getLastMessage();
		lastMessageDate = threadInfo.getDateLastMessageSent();
		lastMessageSentByMe = threadInfo.isLastMessageSentByMe();

		// A missing last sequence number counts as 0, and that 0 also becomes seqNoBase.
		if (threadInfo.getLastMessageSeqNo() != null) {
			lastMessageSeqNo = threadInfo.getLastMessageSeqNo();
		} else {
			lastMessageSeqNo = 0;
		}

		seqNoBase = lastMessageSeqNo;

		// The unread count is the last sequence number minus the user's read number: last 42 and
		// read 37 gives 5. With no read number the count is the whole last sequence number, and
		// with no last number it starts from 0.
		newMessageCount = 0;
		if (threadInfo.getLastMessageSeqNo() != null) {
			newMessageCount = threadInfo.getLastMessageSeqNo();
		}

		if (threadInfo.getMessageSeqNoUserRead() != null) {
			newMessageCount -= threadInfo.getMessageSeqNoUserRead();
		}

		readOnly = threadInfo.isReadOnly();

		// With no friend info, the peer fields stay null, friendId is left null, gender falls back
		// to "MALE" and deleted is false.
		FriendInfo friendInfo = threadInfo.getFriendInfo();

		if (friendInfo != null) {
			friendId = friendInfo.getFriendId();
			location = friendInfo.getLocation();
			friendName = friendInfo.getSimpleName();
			pictureUrl = friendInfo.getSmallPictureUrl();
			profileImageUrl = friendInfo.getSmallProfileImageUrl();
			friendState = friendInfo.getState();
			gender = friendInfo.getGender();
			// A null deleted flag counts as not deleted.
			deleted = Boolean.TRUE.equals(friendInfo.getDeleted());

			// The read mark is taken only when the friend state is exactly "ACCEPTED". For any
			// other state it stays -1, even if the server sent a peer-read number.
			if ("ACCEPTED".equals(friendInfo.getState()) && threadInfo.getMessageSeqNoPeerRead() != null) {
				seqNoReadMark = threadInfo.getMessageSeqNoPeerRead();
			}

		} else {
			location = null;
			friendName = null;
			pictureUrl = null;
			profileImageUrl = null;
			friendState = null;
			gender = "MALE";
			deleted = false;
		}
		// Threads built from the server always start visible; setVisible can hide them later.
		visible = true;

	}

	/**
	 * Rebuilds a thread from stored values without applying defaults, except that a null readOnly
	 * or deleted counts as false.
	 */
	public ChatThreadInfo(String threadId, String friendId, boolean notificationEnabled, String pictureUrl,
						  String profileImageUrl, long lastMessageSeqNo, int lastMessageSentByMe,
						  long seqNoBase, long newMessageCount, String friendName,
						  Location location, String gender, String lastMessage, Date lastMessageDate,
						  String friendState, Boolean readOnly, Boolean deleted,
						  long seqNoReadMark, boolean visible) {
		this.threadId = threadId;
		this.friendId = friendId;
		this.notificationEnabled = notificationEnabled;
		this.pictureUrl = pictureUrl;
		this.profileImageUrl = profileImageUrl;
		this.lastMessageSeqNo = lastMessageSeqNo;
		// Only the value 1 means sent by me; 0, 2 or any other number reads as false.
		this.lastMessageSentByMe = (lastMessageSentByMe == 1);
		this.seqNoBase = seqNoBase;
		setNewMessageCount(newMessageCount);
		this.friendName = friendName;
		this.location = location;
		this.gender = gender;
		this.lastMessage = lastMessage;
		this.lastMessageDate = lastMessageDate;
		this.friendState = friendState;
		this.readOnly = Boolean.TRUE.equals(readOnly);
		this.deleted = Boolean.TRUE.equals(deleted);
		this.seqNoReadMark = seqNoReadMark;
		this.visible = visible;
	}

	public boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * The thumbnail, profile image and large image getters all return the same small profile image
	 * URL. pictureUrl is kept separately and is read only through getPictureUrl.
	 */
	@Override
	public String getThumbnailUrl() {
		return profileImageUrl;
	}

	public String getLargeImageUrl() {
		return profileImageUrl;
	}

	@Override
	public String getGender() {
		return gender;
	}

	public long getLastMessageSeqNo() {
		return lastMessageSeqNo;
	}

	public boolean isLastMessageSentByMe() {
		return lastMessageSentByMe;
	}

	public Location getLocation() {
		return location;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public Date getLastMessageDate() {
		return lastMessageDate;
	}

	public String getThreadId() {
		return threadId;
	}

	public String getFriendId() {
		return friendId;
	}

	public long getNewMessageCount() {
		return newMessageCount;
	}

	public String getFriendState() {
		return friendState;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getDisplayTime() {
		String text;

		// With no date the text is the fixed "00:00". A date from today shows as a short time and
		// any other day as a short date, both formatted in the default locale.
		if(lastMessageDate == null) {
			text = "00:00";
		}
		else if(DateUtils.isToday(lastMessageDate.getTime())){
			text = DateFormat.getTimeInstance(DateFormat.SHORT).format(lastMessageDate);
		}
		else {
			text = DateFormat.getDateInstance(DateFormat.SHORT).format(lastMessageDate);
		}
		return text;
	}

	public long getSeqNoBase() {
		return seqNoBase;
	}

	public long getSeqNoReadMark() {
		return seqNoReadMark;
	}

	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public String toString() {
		// Leaves out lastMessageSeqNo, seqNoBase, lastMessageSentByMe, readOnly, deleted and
		// visible.
		return "ChatItemInfo{" +
				"username='" + friendName + '\'' +
				", friendId='" + friendId + '\'' +
				", notificationOn ='" + notificationEnabled + '\'' +
				", pictureurl='" + pictureUrl + '\'' +
				", profileImageUrl='" + profileImageUrl + '\'' +
				", gender='" + gender + '\'' +
				", location='" + location + '\'' +
				", message='" + lastMessage + '\'' +
				", date='" + lastMessageDate + '\'' +
				", threadId='" + threadId + '\'' +
				", newMessages=" + newMessageCount +
				", friendState='" + friendState + '\'' +
				", seqNoReadMark='" + seqNoReadMark + '\'' +
				'}';
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setNewMessageCount(long messageCount) {
		this.newMessageCount = messageCount;
	}

	public void setLastMessageSeqNo(long minSeqNo) {
		this.lastMessageSeqNo = minSeqNo;
	}

	public void setLastMessageSentByMe(boolean sentByMe) {
		this.lastMessageSentByMe = sentByMe;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setLastMessageDate(Date lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}

	public void setSeqNoBase(long seqNoBase) {
		this.seqNoBase = seqNoBase;
	}

	public void setSeqNoReadMark(long seqNoReadMark) {
		this.seqNoReadMark = seqNoReadMark;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
