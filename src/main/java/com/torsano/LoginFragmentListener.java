package com.torsano;

/**
 * The host activity contract. FacebookLoginFragment casts its activity to this and calls
 * onInitComplete after login succeeds.
 */
public interface LoginFragmentListener {
    void onWaitingChanged(boolean isWaiting);
    void onInitComplete();
}
