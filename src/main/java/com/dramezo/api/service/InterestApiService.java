package com.dramezo.api.service;

import com.dramezo.api.dto.InterestInfo;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * Interest lookups for the whole app, the current user, a cool point user or a match. Every call
 * declares AuthenticationException and IOException. updateUserInterests takes interest IDs and
 * returns nothing, so the stored set can only be seen again through listUserInterests.
 */
public interface InterestApiService {

	/**
	 * Returns a list of all enabled interests of an app.
	 * 
	 * @return the interests
	 * @throws AuthenticationException the authentication exception
	 * @throws IOException the IO exception
	 */
	InterestInfo[] listAllEnabledInterests() throws AuthenticationException, IOException;

	/**
	 * Returns a list of interests of the current user.
	 * 
	 * @return the interests
	 * @throws AuthenticationException the authentication exception
	 * @throws IOException the IO exception
	 */
	InterestInfo[] listUserInterests() throws AuthenticationException, IOException;

	/**
	 * Returns a list of interests of the specified cool point user.
	 * 
	 * @param coolUserId the cool point user ID
	 * @return the interests of the user
	 * @throws AuthenticationException the authentication exception
	 * @throws IOException the IO exception
	 */
	InterestInfo[] listUserInterestsByCoolUserId(String coolUserId) throws AuthenticationException, IOException;

	/**
	 * Returns a list of interests of the specified match ID.
	 * 
	 * @param matchId the match ID
	 * @return the interests of the user
	 * @throws AuthenticationException the authentication exception
	 * @throws IOException the IO exception
	 */
	InterestInfo[] listUserInterestsByMatchId(String matchId) throws AuthenticationException, IOException;

	/**
	 * Updates the interests of the current user.
	 * 
	 * @param interestIds the interest IDs
	 * @throws AuthenticationException the authentication exception
	 * @throws IOException the IO exception
	 */
	void updateUserInterests(String[] interestIds) throws AuthenticationException, IOException;

}
