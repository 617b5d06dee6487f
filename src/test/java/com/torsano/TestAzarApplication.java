/*
 * Adds one step ahead of the parent's onCreate. The call order matters, because SoLoader must be
 * in test mode before the parent's init runs.
 */
package com.torsano;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric creates this in place of the manifest's AzarApplication (its "Test" prefix convention).
 * Robolectric gives the app no native library folder, so Fresco's SoLoader is put in its own test
 * mode first; every init step of AzarApplication.onCreate then runs as it is.
 */
public class TestAzarApplication extends AzarApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
