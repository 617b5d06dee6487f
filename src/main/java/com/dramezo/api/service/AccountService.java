package com.dramezo.api.service;

import com.dramezo.api.dto.AttributionInfo;
import com.dramezo.api.dto.ClientInfo;
import com.dramezo.api.dto.EmailLoginRequest;
import com.dramezo.api.dto.EmailSignUpRequest;
import com.dramezo.api.dto.FacebookLoginRequest;
import com.dramezo.api.dto.FacebookLoginRequest2;
import com.dramezo.api.dto.FacebookSignUpRequest;
import com.dramezo.api.dto.GoogleLoginRequest;
import com.dramezo.api.dto.GoogleSignUpRequest;
import com.dramezo.api.dto.KakaoLoginRequest;
import com.dramezo.api.dto.KakaoSignUpRequest;
import com.dramezo.api.dto.LineLoginRequest;
import com.dramezo.api.dto.LineSignUpRequest;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.QqLoginRequest;
import com.dramezo.api.dto.QqSignUpRequest;
import com.dramezo.api.dto.ServersInfo;
import com.dramezo.api.dto.TokenLoginRequest;
import com.dramezo.api.dto.TwitterLoginRequest;
import com.dramezo.api.dto.TwitterSignUpRequest;
import com.dramezo.api.dto.WeiboLoginRequest;
import com.dramezo.api.dto.WeiboSignUpRequest;
import com.dramezo.api.exception.AccountAlreadyExistException;
import com.dramezo.api.exception.AccountBannedException;
import com.dramezo.api.exception.AccountKitBlockedException;
import com.dramezo.api.exception.AccountLockedException;
import com.dramezo.api.exception.AccountSuspendedException;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.BadCredentialsException;
import com.dramezo.api.exception.DeviceBlockedException;
import com.dramezo.api.exception.InsufficientInformationException;
import com.dramezo.api.exception.LoginNotSupportedCountryException;
import com.dramezo.api.exception.NotVerifiedException;
import com.dramezo.api.exception.ServiceMaintenanceException;

import java.io.IOException;

/**
 * A service to support account related functions like login and sign up.
 * 
 */
public interface AccountService {

	/**
	 * Signs up with an email.
	 * 
	 * @param request the request
	 * @return the response
	 * @throws DeviceBlockedException
	 */
	LoginResponse signUpWithEmail(EmailSignUpRequest request) throws AccountAlreadyExistException, DeviceBlockedException,
			ServiceMaintenanceException, IOException, LoginNotSupportedCountryException;

	/**
	 * Signs up with Facebook.
	 * 
	 * @param request the request
	 * @return the response
	 * @throws DeviceBlockedException
	 */
	LoginResponse signUpWithFacebook(FacebookSignUpRequest request) throws BadCredentialsException, DeviceBlockedException,
			ServiceMaintenanceException, IOException, AccountSuspendedException, AccountBannedException,
			InsufficientInformationException, LoginNotSupportedCountryException, NotVerifiedException, AccountKitBlockedException;

	/**
	 * Signs up with Twitter.
	 * 
	 * @param request the request
	 * @return the response
	 */
	LoginResponse signUpWithTwitter(TwitterSignUpRequest request) throws AccountAlreadyExistException, BadCredentialsException,
			InsufficientInformationException, IOException, ServiceMaintenanceException, LoginNotSupportedCountryException;

	/**
	 * Signs up with QQ.
	 * 
	 * @param request the request
	 * @return the response
	 */
	LoginResponse signUpWithQq(QqSignUpRequest request) throws AccountAlreadyExistException, BadCredentialsException,
			ServiceMaintenanceException, InsufficientInformationException, IOException, LoginNotSupportedCountryException;

	/**
	 * Signs up with Weibo.
	 * 
	 * @param request the request
	 * @return the response
	 */
	LoginResponse signUpWithWeibo(WeiboSignUpRequest request) throws ServiceMaintenanceException, IOException,
			InsufficientInformationException, BadCredentialsException, AccountAlreadyExistException, LoginNotSupportedCountryException;

	/**
	 * Signs up with Google account.
	 * 
	 * @param request the request
	 * @return the response
	 */
	LoginResponse signUpWithGoogle(GoogleSignUpRequest request) throws ServiceMaintenanceException, IOException,
			BadCredentialsException, AccountAlreadyExistException, LoginNotSupportedCountryException;

	/**
	 * Signs up with Kakao.
	 * @param request
	 */
	LoginResponse signUpWithKakao(KakaoSignUpRequest request) throws AccountAlreadyExistException, BadCredentialsException,
			DeviceBlockedException, ServiceMaintenanceException, IOException, LoginNotSupportedCountryException;

	/**
	 * Signs up with line.
	 * 
	 * @param request
	 */
	LoginResponse signUpWithLine(LineSignUpRequest request) throws ServiceMaintenanceException, IOException,
			InsufficientInformationException, BadCredentialsException, AccountAlreadyExistException, LoginNotSupportedCountryException;

	/**
	 * Logins with an email.
	 * 
	 * @param request
	 */
	LoginResponse loginWithEmail(EmailLoginRequest request) throws AccountLockedException, AccountSuspendedException, AccountBannedException,
			BadCredentialsException, DeviceBlockedException, ServiceMaintenanceException, IOException, LoginNotSupportedCountryException;

	/**
	 * Logins with Facebook access token.
	 * 
	 * @param request
	 */
	@Deprecated
	LoginResponse loginWithFacebook(FacebookLoginRequest request) throws AccountSuspendedException, AccountBannedException,
			BadCredentialsException, DeviceBlockedException, ServiceMaintenanceException, IOException, LoginNotSupportedCountryException;

	/**
	 * Logins with Facebook access token.
	 * 
	 * @param request
	 */
	LoginResponse loginWithFacebook2(FacebookLoginRequest2 request) throws AccountSuspendedException, AccountBannedException,
			BadCredentialsException, DeviceBlockedException, ServiceMaintenanceException, NotVerifiedException, IOException,
			LoginNotSupportedCountryException, AccountKitBlockedException;

	/**
	 * Logins with Google account.
	 * 
	 * @param request
	 */
	LoginResponse loginWithGoogle(GoogleLoginRequest request) throws ServiceMaintenanceException, IOException, BadCredentialsException,
			LoginNotSupportedCountryException;

	/**
	 * Logins with QQ.
	 * 
	 * @param request
	 */
	LoginResponse loginWithQq(QqLoginRequest request) throws BadCredentialsException, ServiceMaintenanceException, IOException,
			LoginNotSupportedCountryException;

	/**
	 * Logins with Line.
	 */
	LoginResponse loginWithLine(LineLoginRequest request) throws ServiceMaintenanceException, IOException, BadCredentialsException,
			LoginNotSupportedCountryException;

	/**
	 * Logins with Weibo.
	 */
	LoginResponse loginWithWeibo(WeiboLoginRequest request) throws ServiceMaintenanceException, IOException, BadCredentialsException,
			LoginNotSupportedCountryException;

	/**
	 * Logins with Twitter.
	 * 
	 * @param request
	 */
	LoginResponse loginWithTwitter(TwitterLoginRequest request) throws BadCredentialsException, IOException, ServiceMaintenanceException,
			LoginNotSupportedCountryException;

	/**
	 * Logins with Kakao.
	 */
	LoginResponse loginWithKakao(KakaoLoginRequest request) throws AccountSuspendedException, AccountBannedException, BadCredentialsException,
			DeviceBlockedException, ServiceMaintenanceException, IOException, LoginNotSupportedCountryException;

	/**
	 * Logins with a token.
	 * 
	 * @param request
	 */
	LoginResponse loginWithToken(TokenLoginRequest request) throws AccountLockedException, AccountSuspendedException, AccountBannedException,
			BadCredentialsException, DeviceBlockedException, ServiceMaintenanceException, IOException, LoginNotSupportedCountryException;

	/**
	 * Logs out the current session.
	 */
	void logout() throws IOException;

	/**
	 * Deletes the account.
	 */
	void deleteAccount() throws AuthenticationException, IOException;

	/**
	 * Check login status
	 * @return true :logging in, false :logged out
	 */
	boolean checkLogin() throws IOException;

	/**
	 * Report client info
	 * 
	 * @param clientInfo
	 */
	void reportInitialRun(ClientInfo clientInfo) ;

	/**
	 * Get servers info
	 */
	ServersInfo getServersInfo() throws AuthenticationException, IOException;

	/**
	 * Send mail for changing password
	 * 
	 * @param email
	 * @throws IOException
	 */
	void sendChangePasswordEmail(String email) throws IllegalArgumentException, IllegalStateException, IOException;

	/**
	 * Check if Azar ID is available
	 * 
	 * @param azarId
	 * @return {@code true} if the specified azar ID is available.
	 */
	boolean checkAzarIdAvailability2(String azarId);

	/**
	 * Report check attribution info after login
	 * 
	 * @param attributionInfo
	 * @param firstRun
	 * @throws AuthenticationException
	 * @throws IOException
	 */
	void reportAttributionInfoAfterLogin(AttributionInfo attributionInfo, boolean firstRun) throws AuthenticationException, IOException;

	/**
	 * Report check attribution info after install
	 * 
	 * @param attributionInfo
	 * @throws IOException
	 */
	void reportAttributionInfoAfterInstallation(AttributionInfo attributionInfo) throws IOException;

	/**
	 * Throws a synthetic errors for testing purpose.
	 * 
	 * @param errorCode the error code
	 * @param reason the reason message
	 */
	void throwSyntheticError(String errorCode, String reason) throws Exception;
}
