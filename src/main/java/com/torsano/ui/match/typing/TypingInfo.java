/*
 * Carries one typing flag, which is read from and written to the "typing" JSON property through
 * the annotated constructor and field.
 */
package com.torsano.ui.match.typing;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TypingInfo extends MatchInfo {
    @JsonProperty("typing")
    private boolean typing = false;

    public TypingInfo(@JsonProperty("typing") boolean value) {
        this.typing = value;
    }

    public boolean getTyping() {
        return typing;
    }
}
