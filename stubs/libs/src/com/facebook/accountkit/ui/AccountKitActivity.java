// Stand-in for the Facebook Account Kit SDK (not served by Maven Central): only the members the app calls.
// There is no phone verification here: the screen closes at once with RESULT_CANCELED.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.os.Bundle;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
