/*
 * Declares the cool point operations on other users. For each of the two sides, senders and
 * recipients, it offers a matching set of calls: hide a user from that list, page through the
 * list, send a cool point to a user on it, and request friendship with them. Every method declares
 * AuthenticationException.
 */
package com.dramezo.api.service;

import com.dramezo.api.dto.CoolFriendRequest;
import com.dramezo.api.dto.CoolListResponse;
import com.dramezo.api.dto.CoolPointResult;
import com.dramezo.api.dto.FriendRequestResponse;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;

/**
 * This is Cool Point related Api.
 * 
 */
public interface CoolPointApiService {
	/**
	 * Hides the given user from the sender list only. The recipient list has its own hide method
	 * below.
	 */
	void hideUserFromCoolPointSenderList(String coolUserId) throws AuthenticationException, IllegalArgumentException, IOException;

	void hideUserFromCoolPointRecipientList(String coolUserId) throws AuthenticationException, IllegalArgumentException, IOException;

	/**
	 * Pages through senders using a PagedListRequest, the same request type the recipient listing
	 * takes.
	 */
	CoolListResponse listCoolPointSenders(PagedListRequest request) throws AuthenticationException, IllegalArgumentException,
			IOException;

	CoolListResponse listCoolPointRecipients(PagedListRequest request) throws AuthenticationException, IllegalArgumentException,
			IOException;

	/**
	 * Returns a CoolPointResult, the same result type returned by
	 * FriendService.sendCoolPointToFriend and MatchService.sendCoolPointInMatch.
	 */
	CoolPointResult sendCoolPointToSender(String coolUserId) throws AuthenticationException, IllegalArgumentException, IOException;

	CoolPointResult sendCoolPointToRecipient(String coolUserId) throws AuthenticationException, IllegalArgumentException, IOException;

	/**
	 * Requests a friending to cool sender
	 */
	FriendRequestResponse requestFriendToCoolSender(CoolFriendRequest request) throws PrivilegedActionException, AuthenticationException,
			IllegalArgumentException, IOException;

	/**
	 * Requests a friending to cool recipient
	 */
	FriendRequestResponse requestFriendToCoolRecipient(CoolFriendRequest request) throws PrivilegedActionException,
			AuthenticationException, IllegalArgumentException, IOException;

}
