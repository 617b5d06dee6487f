/*
 * Event carrying a visible flag set by the constructor and read through getVisible.
 */
package com.torsano.event;

public class VisibilityEvent {

    boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
