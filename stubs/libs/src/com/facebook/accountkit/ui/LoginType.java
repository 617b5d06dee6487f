// Stand-in for the Facebook Account Kit SDK (not served by Maven Central): only the members the app calls.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
