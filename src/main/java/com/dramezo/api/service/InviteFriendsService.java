package com.dramezo.api.service;

import com.dramezo.api.dto.CreateInviteIdRequest;
import com.dramezo.api.dto.CreateInviteIdResponse;
import com.dramezo.api.dto.InviteFriendsInfo;
import com.dramezo.api.dto.NotifyInvitesRequest;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * Invite links and notifications. The ID from getInviteIdForAddFriendLink is the one the invite
 * link lookups and friend requests in FriendService take. Only createInviteId declares
 * IllegalStateException.
 */
public interface InviteFriendsService {
	
	/**
	 * Get invite friends info.
	 * 
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	InviteFriendsInfo getInviteFriendsInfo(boolean hasInvitedFriend) throws AuthenticationException, IOException;
	
	/**
	 * Returns an invite ID for add-friend link.
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	String getInviteIdForAddFriendLink() throws AuthenticationException, IOException;
	
	/**
	 * Notifies invites.
	 * 
	 * @param request
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	void notifyInvites(NotifyInvitesRequest request) throws AuthenticationException, IOException;
	
	
	/**
	 * Creates an invite ID.
	 * @param request
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	CreateInviteIdResponse createInviteId(CreateInviteIdRequest request) throws IllegalStateException, AuthenticationException, IOException;

}
