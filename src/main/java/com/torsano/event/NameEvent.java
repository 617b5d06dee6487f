/*
 * Event carrying a display name string, final and read back through getDisplayName.
 */
package com.torsano.event;

public class NameEvent {

    private final String displayName;

    public NameEvent(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
