// Stand-in for the Adjust SDK (not served by Maven Central): only the members the app calls; does nothing.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
