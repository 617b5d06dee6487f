package com.dramezo.api.event.gcm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unlike GcmNotification, soundOn and vibrateOn here are real booleans, not Strings.
 */
public class GcmFriendAdded extends GcmEvent {
	
	private static final long serialVersionUID = 1L;
	
	
	/** The ID of the user who has received the friend request. */
	private final String userId;
	
	/** <code>true</code> if the new friend is in my match list. */
	private final boolean inMatchFriend;
	
	/** <code>true</code> if I have added the new friend explicitly. */
	private final boolean requestedByMe;
	
	/** The current match ID if the user is already matched/paired. May be <code>null</code> if the user is not matched. */
	private final String matchId;
	
	/** The new friend's ID. */
	private final String friendId;
	
	/** The new friend's simple name. */
	private final String simpleName;
	
	/** The new friend's small profile image URL. */
	private final String smallProfileImageUrl;
	
	/** {@code true} if the user wants to play sound for an event */
	private final boolean soundOn;
	
	/** {@code true} if the user wants to vibrate for an event */
	private final boolean vibrateOn;
	
	/**
	 * All four boolean parameters are primitives, so any that are missing from the JSON become
	 * false. The String parameters may arrive as null and are stored without checks.
	 */
	@JsonCreator
	public GcmFriendAdded(@JsonProperty("userId") String userId, @JsonProperty("inMatchFriend") boolean inMatchFriend,
			@JsonProperty("requestedByMe") boolean requestedByMe, @JsonProperty("matchId") String matchId,
			@JsonProperty("friendId") String friendId, @JsonProperty("simpleName") String simpleName,
			@JsonProperty("smallProfileImageUrl") String smallProfileImageUrl, @JsonProperty("soundOn") boolean soundOn,
			@JsonProperty("vibrateOn") boolean vibrateOn) {
		this.userId = userId;
		this.inMatchFriend = inMatchFriend;
		this.requestedByMe = requestedByMe;
		this.matchId = matchId;
		this.friendId = friendId;
		this.simpleName = simpleName;
		this.smallProfileImageUrl = smallProfileImageUrl;
		this.soundOn = soundOn;
		this.vibrateOn = vibrateOn;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isInMatchFriend() {
		return inMatchFriend;
	}

	public boolean isRequestedByMe() {
		return requestedByMe;
	}

	public String getMatchId() {
		return matchId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public String getSmallProfileImageUrl() {
		return smallProfileImageUrl;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public boolean isVibrateOn() {
		return vibrateOn;
	}
	
	@Override
	public String getType() {
		// This uses the class literal, not getClass(), so the type string stays this simple class
		// name even for a subclass.
		return GcmFriendAdded.class.getSimpleName();
	}

	@Override
	public String toString() {
		// This does not append super.toString(), and null values print as the bare word null.
		return "GcmFriendAdded [userId=" + userId + ", inMatchFriend="
				+ inMatchFriend + ", requestedByMe=" + requestedByMe
				+ ", matchId=" + matchId + ", friendId=" + friendId
				+ ", simpleName=" + simpleName + ", smallProfileImageUrl=" + smallProfileImageUrl
				+ ", soundOn=" + soundOn + ", vibrateOn=" + vibrateOn + "]";
	}

}
