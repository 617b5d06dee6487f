package com.dramezo.api.service;

import com.dramezo.api.dto.CoolPointResult;
import com.dramezo.api.dto.InMatchFriendRequest;
import com.dramezo.api.dto.MatchAbortionRequest;
import com.dramezo.api.dto.MatchAbortionResponse;
import com.dramezo.api.dto.MatchCancelResponse;
import com.dramezo.api.dto.MatchEffect;
import com.dramezo.api.dto.MatchMetricsInfo;
import com.dramezo.api.dto.MatchResponse;
import com.dramezo.api.dto.MatchStartInfo;
import com.dramezo.api.dto.MatchStartResponse;
import com.dramezo.api.dto.RandomMatchRequest;
import com.dramezo.api.dto.RatingHistoryResponse;
import com.dramezo.api.dto.RatingListRequest;
import com.dramezo.api.dto.RatingRequest;
import com.dramezo.api.dto.SendCoolRequest;
import com.dramezo.api.dto.SendGiftRequest;
import com.dramezo.api.dto.SendGiftResponse;
import com.dramezo.api.dto.StickerUsageInfo;
import com.dramezo.api.dto.TextChatRequest;
import com.dramezo.api.dto.TextChatResponse;
import com.dramezo.api.exception.AbuseWarningException;
import com.dramezo.api.exception.AccountSuspendedException;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.DeviceBlockedException;
import com.dramezo.api.exception.FriendRejectedException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;

/**
 * This service lets the user connect with other user.
 * 
 */
public interface MatchService {

	/**
	 * Requests a random match.
	 * 
	 * @param request
	 *            the session information
	 * @return the default response
	 * @throws DeviceBlockedException 
	 */
	MatchResponse matchRandom(RandomMatchRequest request) throws PrivilegedActionException, AbuseWarningException, AuthenticationException, AccountSuspendedException, DeviceBlockedException, IOException;

	/**
	 * Cancels a pending match request.
	 */
	@Deprecated
	void cancelMatchRandom() throws AuthenticationException, IOException;
	
	/**
	 * Cancels a pending match request.
	 */	
	MatchCancelResponse cancelMatchRandom2() throws AuthenticationException, IOException;


	/**
	 * Returns the random match effects.
	 * 
	 * @return a list of match effects.
	 */
	@Deprecated
	MatchEffect[] listRandomMatchEffects() throws AuthenticationException, IOException;

	/**
	 * Sends a request for cool match.
	 * 
	 * @param request
	 *            the information about the match
	 */
	@Deprecated
	void sendCoolMatch(SendCoolRequest request) throws AuthenticationException, IOException;

	/**
	 * Sends a request for cool match and return result.
	 * 
	 * @param request
	 *            the information about the match
	 */
	CoolPointResult sendCoolPointInMatch(SendCoolRequest request) throws AuthenticationException, IllegalArgumentException, IOException;

	/**
	 * Sends a request for a friend during a match.
	 *
	 * @param request the friend request
	 * @throws FriendRejectedException
	 */
	void requestFriend(InMatchFriendRequest request) throws FriendRejectedException, AuthenticationException, IOException;

	/**
	 * Aborts a match.
	 * 
	 * @param request
	 *            the abortion request
	 * @return the abortion response
	 */
	MatchAbortionResponse abortMatch(MatchAbortionRequest request) throws AuthenticationException, IllegalArgumentException, IOException;

	/**
	 * Sends a gift in match.
	 * 
	 * @param request
	 *            the request to send a gift during match
	 * @return the response from the server
	 * @throws PrivilegedActionException
	 */
	SendGiftResponse sendGiftInMatch(SendGiftRequest request) throws PrivilegedActionException, AuthenticationException, IllegalArgumentException,
			IOException;

	/**
	 * Sends a text chat in match.
	 * 
	 * @param request
	 *            The request to send text chat in match.
	 * @return the text chat response
	 */
	TextChatResponse sendTextChat(TextChatRequest request) throws AuthenticationException, IOException;

	/**
	 * Reports the start of a match.
	 * 
	 * @param info
	 *            the match start information
	 * @return the response from the server
	 */
	MatchStartResponse reportMatchStart(MatchStartInfo info) throws AuthenticationException, IOException;

	/**
	 * Reports match metrices to server
	 * 
	 * @param matchMetricesInfo
	 */
	void reportMatchMetrics(MatchMetricsInfo matchMetricesInfo) throws AuthenticationException, IOException;

	/**
	 * Reports to our server if a sticker is used in a match.
	 * 
	 * @param coolUserId
	 *            the user ID
	 * @param usage
	 *            the information about the sticker
	 */
	void reportInMatchStickerUsage(String coolUserId, StickerUsageInfo usage) throws AuthenticationException, IllegalArgumentException, IOException;
	
	/**
	 * send rating for azar matching
	 * @param request
	 * @throws AuthenticationException
	 */
	void sendRatingAfterMatch(RatingRequest request) throws AuthenticationException, IllegalArgumentException;

	/*
	 * Get Rating History list of user
	 */
    RatingHistoryResponse getRatingHistoryList(RatingListRequest request) throws AuthenticationException, IllegalArgumentException;
}
