// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// Signs in only with the identity a test gave through setStandInIdentity, or else the one the
// settings "facebook.standin.token" / "facebook.standin.userId" (system properties) give; without
// one, a login attempt fails with a FacebookException. It never signs in by itself.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static volatile AccessToken standInIdentity;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setStandInIdentity(String token, String userId) {
        standInIdentity = token == null ? null : new AccessToken(token, FacebookSdk.getApplicationId(), userId);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        startLogin();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        com.facebook.Profile.setCurrentProfile(null);
    }

    private static AccessToken identityFromSettings() {
        String token = System.getProperty("facebook.standin.token");
        return token == null ? null
                : new AccessToken(token, FacebookSdk.getApplicationId(), System.getProperty("facebook.standin.userId"));
    }

    private void startLogin() {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken identity = standInIdentity != null ? standInIdentity : identityFromSettings();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (identity == null) {
                target.onError(new FacebookException("Facebook login not available"));
            } else {
                AccessToken.setCurrentAccessToken(identity);
                target.onSuccess(new LoginResult(identity));
            }
        });
    }
}
