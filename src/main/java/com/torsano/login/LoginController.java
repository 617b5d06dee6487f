package com.torsano.login;

import android.os.Parcelable;

import com.dramezo.api.dto.LoginResponse;
import com.torsano.base.optional.Optional;

import io.reactivex.w;

/**
 * The Parcelable from getCredentials is the same kind of value that fetchAuthToken, login and
 * loginWithSignUp take.
 */
public interface LoginController {
    LoginType getLoginType();

    Parcelable getCredentials();

    w<Optional<String>> fetchAuthToken(Parcelable parcelable);

    w<LoginResponse> login(Parcelable parcelable, boolean removeExisting);

    w<SignUpInfo> signUp(SignUpInfo signUpInfo);

    w<LoginResponse> loginWithSignUp(Parcelable parcelable, SignUpInfo signUpInfo);
}
