package com.dramezo.api.service;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.dramezo.api.dto.AzarIdFriendRequest;
import com.dramezo.api.dto.CoolPointResult;
import com.dramezo.api.dto.FriendCandidateInfo;
import com.dramezo.api.dto.FriendCandidateLookupResponse;
import com.dramezo.api.dto.FriendImageRequest;
import com.dramezo.api.dto.FriendInfo;
import com.dramezo.api.dto.FriendRequestResponse;
import com.dramezo.api.dto.ListFriendsResponse;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.dto.ProfileImage;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.FileNotFoundException;
import com.dramezo.api.exception.FriendRejectedException;
import com.dramezo.api.exception.NotFriendException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;
import java.util.List;

/**
 * This service class handles everything necessary to handle friends.
 * 
 */
public interface FriendService {

	/**
	 * Deletes a friend.
	 * 
	 * @param friendId
	 */
	@Deprecated
	void deleteFriend(String friendId) throws IllegalArgumentException, AuthenticationException, IOException, NotFriendException;

	/**
	 * Accepts an invitation when the inviter send a request as friend.
	 * 
	 * @param friendId the friend ID
	 * @param accept whether the request is accepted
	 * @throws FriendRejectedException
	 */
	public void acceptFriend(String friendId, boolean accept) throws FriendRejectedException, AuthenticationException, IOException, NotFriendException;

	/**
	 * Gets a list of friends.
	 * 
	 * @return the information about friends
	 */
	public FriendInfo[] listFriends() throws AuthenticationException, IOException;

	 /**
     * Lists friends whose visibility is set to {@code visible}.
     *
     * @param request the paged list request
     * @return the list response
     * @throws AuthenticationException
     * @throws IOException
     */
    ListFriendsResponse listVisibleFriends(PagedListRequest request) throws AuthenticationException, IOException;

    /**
     * Lists friends whose visibility is set to {@code hidden}.
     *
     * @param request the paged list request
     * @return the list response
     * @throws AuthenticationException
     * @throws IOException
     */
	ListFriendsResponse listHiddenFriends(PagedListRequest request) throws AuthenticationException, IOException;

	/**
	 * Sets the visibility of the formerly matched friend.
	 *
	 * @param friendId the friend ID
	 * @param hide {@code true} if the friend should be hidden
	 * @throws AuthenticationException
	 * @throws IllegalArgumentException
	 * @throws NotFriendException
	 */
	void setFriendHidden(String friendId, boolean hide) throws AuthenticationException, IllegalArgumentException, NotFriendException;

	/**
	 * Changes the favorite state of a friend.
	 *
	 * @param friendId the friend ID
	 * @param markedFavorite {@code true} if the friend should be marked favorite
	 * @throws AuthenticationException
	 * @throws IllegalArgumentException
	 * @throws NotFriendException
	 */
	void changeFriendFavoriteState(String friendId, boolean markedFavorite) throws AuthenticationException, IllegalArgumentException,
			NotFriendException;

	/**
	 * Changes the name of a friend.
	 *
	 * @param friendId the friend ID
	 * @param nickName the friend nick-name
	 * @throws AuthenticationException
	 * @throws IllegalArgumentException
	 * @throws NotFriendException
	 */
	void changeFriendName(String friendId, String nickName) throws AuthenticationException, IllegalArgumentException, NotFriendException;

	/**
	 * Uploads the given image for the specified friend.
	 * 
	 * @param request
	 * @throws FileNotFoundException
	 */
	@Deprecated
	void uploadFriendImage(FriendImageRequest request) throws FileNotFoundException, IllegalArgumentException, AuthenticationException,
			IOException, NotFriendException;

	/**
	 * Gets the default name of a given friend.
	 *
	 * @param friendId the friend ID
	 * @return the name
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws IOException the IO exception
	 */
	public String getDefaultNameOfFriend(String friendId) throws AuthenticationException, IllegalArgumentException, NotFriendException, IOException;

	/**
	 * Finds friend with invite link.
	 *
	 * @param inviteId the invite link ID received from {@link InviteFriendsService#getInviteIdForAddFriendLink}
	 * @return the info
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @deprecated {@link #findFriendCandidateByInviteLinkV2(String)}
	 */
	@Deprecated
	public FriendCandidateInfo findFriendCandidateByInviteLink(String inviteId) throws AuthenticationException, IllegalArgumentException;

	/**
	 * Finds friend with invite link.
	 *
	 * @param inviteId the invite link ID received from {@link InviteFriendsService#getInviteIdForAddFriendLink}
	 * @return the requested friend candidate lookup response
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public FriendCandidateLookupResponse findFriendCandidateByInviteLinkV2(String inviteId) throws AuthenticationException,
			IllegalArgumentException;

	/**
	 * Finds friend candidate info by azar id
	 * 
	 * @param azarId
	 * @throws AuthenticationException
	 * @deprecated {@link #findFriendCandidateInfoByAzarIdV2(String)} } will be used instead.
	 */
	@Deprecated
	public FriendCandidateInfo findFriendCandidateInfoByAzarId(String azarId) throws AuthenticationException;

	/**
	 * Finds friend candidate info by azar id
	 * 
	 * @param azarId
	 * @return the requested friend candidate lookup response
	 * @throws AuthenticationException
	 */
	public FriendCandidateLookupResponse findFriendCandidateInfoByAzarIdV2(String azarId) throws AuthenticationException;

	/**
	 * Gets a new Azar ID candidate.
	 */
	public String getAzarIdCandidate() throws AuthenticationException;

	/**
	 * Gets friend info by friend ID
	 * 
	 * @param friendId
	 * @return requested friend information
	 * @throws IOException
	 */
	public FriendInfo getFriendInfo(String friendId) throws AuthenticationException, IOException, IllegalArgumentException;

	/**
	 * Gets a list of additional profile image.
	 * 
	 * @param friendId
	 * @throws IllegalArgumentException
	 * @throws AuthenticationException
	 * @throws NotFriendException 
	 */
	public List<ProfileImage> getAdditionalProfileImage(String friendId) throws AuthenticationException, IllegalArgumentException, NotFriendException;

	/**
	 * Checks whether an Azar ID is available.
	 * 
	 * @param azarId
	 * @return {@code true} if the specified Azar ID is available.
	 * @throws AuthenticationException
	 *             Thrown if the access token is not valid or other
	 *             authentication related errors.
	 */
	public boolean checkAzarIdAvailability(String azarId) throws AuthenticationException;

	/**
	 * Register azar user with the azar id
	 * 
	 * @return {@code true} if registered
	 * @throws AuthenticationException
	 *             Thrown if the access token is not valid or other
	 *             authentication related errors.
	 */
	public boolean registerAzarId(String azarId) throws AuthenticationException, IllegalArgumentException;

	/**
	 * Requests a new friend by Azar ID
	 *
	 * @param request the friend request
	 * @return the friend request response
	 * @throws AuthenticationException
	 *             Thrown if the access token is not valid or other
	 *             authentication related errors.
	 */
	public FriendRequestResponse requestFriendByAzarId(AzarIdFriendRequest request) throws AuthenticationException, IllegalArgumentException;

	/**
	 * Requests a new friend with an invite ID
	 * 
	 * @param inviteId the invite ID
	 * @return the friend request response
	 * @throws AuthenticationException
	 *             Thrown if the access token is not valid or other
	 *             authentication related errors.
	 */
	public FriendRequestResponse requestFriendByInviteLink(String inviteId) throws AuthenticationException, IllegalArgumentException;

	/**
	 * Request a friend by user attraction history.
	 * 
	 * @param request
	 * @throws FriendRejectedException
	 */
	public FriendRequestResponse requestFriendByUserAttractionHistory(AttractedFriendRequest request) throws PrivilegedActionException,
			FriendRejectedException, AuthenticationException;

	/**
	 * Sends cool point to friend.
	 * 
	 * @throws NotFriendException
	 */
	public CoolPointResult sendCoolPointToFriend(String friendId) throws AuthenticationException, IllegalArgumentException, NotFriendException;

}
