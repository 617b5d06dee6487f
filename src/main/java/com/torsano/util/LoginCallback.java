/*
 * Receives a login's outcome: the server response on success, or the cause on failure.
 */
package com.torsano.util;

import com.dramezo.api.dto.LoginResponse;

public interface LoginCallback
{
    void onLoginSucceeded(LoginResponse response);
    void onLoginFailed(Throwable throwable);
}
