package com.torsano.login;

import android.content.Intent;
import android.os.Parcelable;

import io.reactivex.w;

/**
 * onActivityResult receives the standard Android request code, result code and Intent.
 */
public interface LoginView {
    void clearState();

    w<Boolean> observeVerified(Parcelable credentials);

    w<String> observeToken();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
