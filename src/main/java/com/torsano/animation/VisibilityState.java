/*
 * Four visibility states: hidden is true for INVISIBLE and HIDING and false for SHOWING and
 * VISIBLE, while isVisible and isInvisible are true only for VISIBLE and INVISIBLE themselves.
 */
package com.torsano.animation;

public enum VisibilityState {

    INVISIBLE(true),
    SHOWING(false),
    VISIBLE(false),
    HIDING(true);

    private final boolean hidden;

    VisibilityState(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean getHidden() {
        return hidden;
    }

    public final boolean isVisible() {
        return this == VISIBLE;
    }

    public final boolean isInvisible() {
        return this == INVISIBLE;
    }
}
