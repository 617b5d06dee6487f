// Stand-in for the ULSee multi-face tracker SDK (com.uls.multifacetrackerlib; licensed, not served by Maven Central): only the members the app calls.
package com.uls.multifacetrackerlib;

public enum UlsTrackerMode {
    TRACK_COMBINED
}
