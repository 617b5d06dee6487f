/*
 * View-side contract that clears its state, reports verification of credentials and a token
 * asynchronously, and receives activity results.
 */
package com.torsano.login;

import android.content.Intent;
import android.os.Parcelable;

import io.reactivex.Single;

public interface LoginView {
    void clearState();

    Single<Boolean> observeVerified(Parcelable credentials);

    Single<String> observeToken();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
