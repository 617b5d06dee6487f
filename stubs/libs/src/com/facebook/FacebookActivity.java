// Stand-in for the Facebook Android SDK's login screen (not served by Maven Central). There is no
// Facebook here: started for a result by the stand-in LoginManager, it finishes at once with the
// identity a test or the facebook.standin.* settings give (LoginManager.standInIdentity), or, without
// one, cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {
    public static final String EXTRA_IDENTITY = "com.facebook.standin.identity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessToken identity = LoginManager.standInIdentity();
        if (identity == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IDENTITY, identity));
        }
        finish();
    }
}
