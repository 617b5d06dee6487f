/*
 * Makes sure the client has a valid server session before API work and lets only one thread check
 * or log in at a time. ensureLoggedIn trusts a login marked in the last five minutes and otherwise
 * asks the server. If the session is gone, it runs a stored-credential login through
 * performBackgroundLogin. It answers with RESULT_SUCCESS, RESULT_FAILED or RESULT_PENDING.
 * loginLock serializes these steps, while lastLoginTime and loginSucceeded are guarded by the
 * class monitor; markLoggedIn and clearLoginTime let callers set or reset the five-minute window.
 */
package com.torsano.util;

import android.os.Parcelable;

import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.service.AccountService;
import com.torsano.ApiManager;
import com.torsano.common.ApiRequests;
import com.torsano.event.LanguageEvent;
import com.torsano.login.LoginController;
import com.torsano.login.LoginType;
import com.torsano.login.LoginManager2;

import io.reactivex.functions.BiPredicate;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LoginGate {

	private static final String TAG = LoginGate.class.getSimpleName();
	/**
	 * 5 × 60 × 1000 ms. A login at time t counts as recent up to t + 299999 ms and no longer at t
	 * + 300000.
	 */
	private static final long MILLIS_IN_5_MIN = 300000L;
	
	/**
	 * Null means no login has been recorded, or that clearLoginTime reset it.
	 */
	private static Long lastLoginTime = null;
    private static final ReentrantLock loginLock = new ReentrantLock();
	/**
	 * Starts true and becomes false only after a login attempt throws; a later success sets it
	 * back to true.
	 */
	private static boolean loginSucceeded = true;
	/**
	 * Written only while performBackgroundLogin holds loginLock; ensureLoggedIn answers
	 * RESULT_PENDING while it is true.
	 */
	private static boolean loginInProgress = false;
	
	public static int RESULT_SUCCESS  = 1;
	public static int RESULT_FAILED   = 0;
	public static int RESULT_PENDING  = -1;

    /**
     * Retries only IOExceptions, and only while the count is at most 5: count 5 retries, count 6
     * stops. Any other throwable stops at once.
     */
    public static final BiPredicate<Integer, Throwable> retryPolicy = (retryCount, throwable) -> {
        Logger.logDebug(TAG, "retryCount = " + retryCount + ", throwable = " + throwable);
        return throwable != null && throwable instanceof IOException && retryCount <= 5;
    };

    public static int ensureLoggedIn(boolean backgroundLogin) throws InterruptedException, IOException {
        Logger.logDebug(TAG, "try Lock");
		// Waits up to 20 s for another thread's check; on timeout it returns RESULT_FAILED without
		// asking the server.
		if (loginLock.tryLock(20L, TimeUnit.SECONDS)) {
			Logger.logDebug(TAG, "start critical section");
			try {
				if (isRecentlyLoggedIn()) {
                    return RESULT_SUCCESS;

				} else {
                    AccountService apiProxy = ApiRequests.getService(AccountService.class);
					Logger.logDebug(TAG, "check Login");
					

                    // An IOException here reaches the caller after the finally block has released
                    // the lock.
                    boolean loggedIn = apiProxy.checkLogin();
					if (loggedIn) {
						markLoggedIn();
						return RESULT_SUCCESS;
						
					} else {
						if (loginInProgress) {
                            return RESULT_PENDING;

						} else {
							boolean loginSuccess = performBackgroundLogin(backgroundLogin);
							
							if (loginSuccess) {
								return RESULT_SUCCESS;
							} else {
								return RESULT_FAILED;
							}
						}
					}
				}
			} finally {
				Logger.logDebug(TAG, "unlock");
				loginLock.unlock();
			}
		} else {
			Logger.logDebug(TAG, "timeout tryLock");
		    return RESULT_FAILED;
        }
	}
	
	public static boolean isRecentlyLoggedIn() {
		synchronized(LoginGate.class) {
			return lastLoginTime != null && (System.currentTimeMillis() - lastLoginTime) < MILLIS_IN_5_MIN;
		}
	}
	
	/**
	 * The ReentrantLock lets the thread that already holds loginLock in ensureLoggedIn lock it
	 * again. The hold count rises to 2, and the finally unlock brings it back to 1. Returns false
	 * without marking a failure when no login type, handler or credentials exist.
	 */
	@SuppressWarnings("unchecked")
    private static boolean performBackgroundLogin(boolean backgroundLogin) throws InterruptedException {
        Logger.logDebug(TAG, "failed to check login and login needed, backgroundLogin=" + backgroundLogin);

        loginLock.lockInterruptibly();
		try {
			loginInProgress = true;

			LoginType loginType = LoginManager2.getLoginType();
            LoginController loginHandler = loginType == null ? null : loginType.createLoginHandler(ApiManager.getAppContext());
            Parcelable credentials = loginHandler == null ? null : loginHandler.getCredentials();

			if (credentials != null) {
				// Blocks for up to 15 s. A timeout or login error lands in the catch, which marks
				// the failure and returns false.
				LoginResponse response = loginHandler.login(credentials, backgroundLogin).timeout(15L, TimeUnit.SECONDS).doOnError(throwable -> {
                    Logger.logDebug(TAG, throwable.toString());
                }).blockingGet();

				ApiManager.onLoginResponse(response);
				markLoginSucceeded();
			} else {
				loginInProgress = false;
				return false;
			}
			loginInProgress = false;
			// markLoginSucceeded has just set this to true, so a completed login returns true.
			return loginSucceeded;
			
		} catch (Exception e) {
			loginInProgress = false;
			markLoginFailed();
			if (!backgroundLogin) {
				// Only a foreground login posts this event on the EventBus; background failures
				// stay silent.
				de.greenrobot.event.EventBus.getDefault().post(new LanguageEvent("default_reason"));
			}
		} finally {
			loginLock.unlock();
			Logger.logDebug(TAG, "login Result:" + loginSucceeded);
		}
		return false;
	}
	
	public static void markLoggedIn() {
		synchronized(LoginGate.class) {
			lastLoginTime = System.currentTimeMillis();
		}
	}
	
	public static void markLoginSucceeded() {
		synchronized(LoginGate.class) {
			loginSucceeded = true;
			markLoggedIn();
		}
	}
	
	private static void markLoginFailed() {
		synchronized(LoginGate.class) {
			loginSucceeded = false;
		}
	}
	
	public static void clearLoginTime() {
		synchronized(LoginGate.class) {
            lastLoginTime = null;
		}
	}

}
