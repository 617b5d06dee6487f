package com.dramezo.api.service;

import com.dramezo.api.dto.BlockingFriendsResult;
import com.dramezo.api.dto.BlockingInfo;
import com.dramezo.api.dto.UnblockResult;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.NotFriendException;

import java.util.List;

/**
 * This is service class to handle user's abuse or blocking behavior.
 * 
 */
public interface BlockingService {

	/**
	 * Blocks other users.
	 * 
	 * @param friendId
	 * @throws NotFriendException
	 */
	void blockFriend(String friendId) throws AuthenticationException, IllegalArgumentException, NotFriendException;

	/**
	 * Unblocks other users.
	 * 
	 * @param friendId
	 */
	void unblock(String friendId) throws AuthenticationException, IllegalArgumentException;

	/**
	 * Lists blocking lists.
	 */
	BlockingInfo[] listBlockings() throws AuthenticationException;

	/**
	 * Blocks a list of friend.
	 * 
	 * @param unfriendingIds
	 */
	BlockingFriendsResult blockFriends(List<String> unfriendingIds) throws AuthenticationException;

	/**
	 * Unblocks a user like unblock, but returns an UnblockResult instead of nothing. It declares
	 * the same AuthenticationException and IllegalArgumentException, so callers can switch to it
	 * without new error handling.
	 */
	UnblockResult unblock2(String friendId) throws AuthenticationException, IllegalArgumentException;
}
