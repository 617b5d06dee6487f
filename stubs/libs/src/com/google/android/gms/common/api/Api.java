// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
