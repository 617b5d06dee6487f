// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
package com.google.android.gms.tagmanager;

public interface Container {
    String getString(String key);
}
