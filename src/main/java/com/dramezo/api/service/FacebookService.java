package com.dramezo.api.service;

import com.dramezo.api.dto.FacebookRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.FileNotFoundException;

import java.io.IOException;

/**
 * This service class handles functionalities related to Facebook.
 * 
 */
public interface FacebookService {

	/**
	 * Generates a Facebook app link.
	 * 
	 * @return the generated link
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	String generateFacebookAppLink() throws AuthenticationException, IOException;
	
	/**
	 * Uploads to Facebook.
	 * 
	 * @param request
	 */
	@Deprecated
	void uploadFacebook(FacebookRequest request) throws FileNotFoundException, AuthenticationException, IOException;

	/**
	 * Updates the expired Facebook access token.
	 * 
	 * @param accessToken
	 */
	void updateAccessToken(String accessToken) throws AuthenticationException, IOException;
}
