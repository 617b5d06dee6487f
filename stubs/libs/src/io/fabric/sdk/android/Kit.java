// Stand-in for the Crashlytics/Fabric SDK (not served by Maven Central): only the members the app calls; does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
