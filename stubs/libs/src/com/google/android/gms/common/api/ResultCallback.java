// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
