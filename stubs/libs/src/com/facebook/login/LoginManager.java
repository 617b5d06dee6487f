// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
// A login starts the stand-in FacebookActivity for a result, as the SDK starts its login screen; that
// screen signs in only the identity a test gave through setStandInIdentity, or else the one the
// settings "facebook.standin.token" / "facebook.standin.userId" (system properties) give; without
// one, the login is cancelled. The result reaches the registered callback through the
// CallbackManager's onActivityResult. It never signs in by itself.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    /** The SDK's request code of its login screen. */
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();
    private static volatile AccessToken standInIdentity;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setStandInIdentity(String token, String userId) {
        standInIdentity = token == null ? null : new AccessToken(token, FacebookSdk.getApplicationId(), userId);
    }

    /** The identity the stand-in's login screen signs in, or null. */
    public static AccessToken standInIdentity() {
        return standInIdentity != null ? standInIdentity : identityFromSettings();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    /**
     * Both overloads ignore the permissions, where the SDK asks the user to grant them.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.getActivity()), LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity), LOGIN_REQUEST_CODE);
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

    private static Intent loginIntent(Context context) {
        return new Intent(context, FacebookActivity.class);
    }

    private static boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        AccessToken identity = data == null ? null : data.getParcelableExtra(FacebookActivity.EXTRA_IDENTITY);
        // A failed result counts as a cancel here; the SDK reports errors through onError instead.
        if (resultCode != Activity.RESULT_OK || identity == null) {
            callback.onCancel();
        } else {
            AccessToken.setCurrentAccessToken(identity);
            // The result holds only the token, without the SDK's granted and declined permission
            // sets.
            callback.onSuccess(new LoginResult(identity));
        }
        return true;
    }
}
