package com.dramezo.api.service;

import com.dramezo.api.dto.InstagramImageInfo;
import com.dramezo.api.dto.InstagramIntegrationInfo;
import com.dramezo.api.dto.InstagramIntegrationLookupResponse;
import com.dramezo.api.dto.InstagramRegistrationRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.BadCredentialsException;
import com.dramezo.api.exception.InstagramAccountAlreadyExistException;

import java.io.IOException;

/**
 * This service class handles functionalities related to Instagram integration.
 * 
 */
public interface InstagramIntegrationService {

	/**
	 * Registers an Instagram account.
	 * 
	 * @param request
	 * @throws IOException
	 * @deprecated Use {@link #registerInstagramV2(InstagramRegistrationRequest)} instead.
	 */
	@Deprecated
	InstagramIntegrationInfo registerInstagram(InstagramRegistrationRequest request) throws AuthenticationException, IOException, BadCredentialsException, InstagramAccountAlreadyExistException;

	/**
	 * Registers an Instagram account.
	 * 
	 * @param request
	 * @throws IOException
	 */
	public InstagramIntegrationLookupResponse registerInstagramV2(InstagramRegistrationRequest request) throws AuthenticationException, IOException, BadCredentialsException, InstagramAccountAlreadyExistException;
	/**
	 * Unregisters an Instagram account.
	 */
	void unregisterInstagram() throws AuthenticationException, IOException;

	/**
	 * Returns the Instagram photos of the user.
	 * 
	 * @throws IOException
	 */
	InstagramImageInfo[] getInstagramImages(String coolUserId) throws AuthenticationException, IOException;

	/**
	 * Returns the Instagram integration of a friend.
	 * 
	 * @throws IOException
	 * @deprecated {@link #getInstagramIntegrationByFriendIdV2(String)} will be used instead.
	 */
	@Deprecated
	InstagramIntegrationInfo getInstagramIntegrationByFriendId(String friendId) throws AuthenticationException, IOException;

	/**
	 * Replacement for getInstagramIntegrationByFriendId. It returns an
	 * InstagramIntegrationLookupResponse instead of an InstagramIntegrationInfo and declares the
	 * same exceptions, so migrated callers must read the result from the wrapper.
	 */
	public InstagramIntegrationLookupResponse getInstagramIntegrationByFriendIdV2(String friendId) throws AuthenticationException,
			IOException;

	/**
	 * Returns the Instagram integration of a cool point user.
	 * 
	 * @throws IOException
	 * @deprecated {@link #getInstagramIntegrationByCoolUserIdV2(String coolUserId) } will be used instead.
	 */
	@Deprecated
	InstagramIntegrationInfo getInstagramIntegrationByCooUserId(String coolUserId) throws AuthenticationException, IOException;

	/**
	 * Replacement for getInstagramIntegrationByCooUserId. The deprecated method is spelled
	 * CooUserId, so search for both names when moving callers over. Like the friend ID variant, it
	 * returns a lookup response rather than InstagramIntegrationInfo.
	 */
	public InstagramIntegrationLookupResponse getInstagramIntegrationByCoolUserIdV2(String coolUserId) throws AuthenticationException,
			IOException;

}
