// Stand-in for the Facebook Android SDK (not served by Maven Central): only the members the app calls.
package com.facebook;

public final class Profile {
    private static volatile Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * This only stores the profile; the SDK also caches it and notifies ProfileTracker listeners.
     */
    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
