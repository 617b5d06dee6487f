/*
 * Carries a broker event saying whether the chat partner is currently typing, as a single boolean
 * read through the annotated constructor. getType tags it as typingInfo, a name that differs from
 * the class name.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Partner's typing state has changed. */
public class TypingStateChangedEvent {

    public static final String TYPE = "typingInfo";
    private final boolean typing;

    @JsonCreator
    public TypingStateChangedEvent(@JsonProperty("typing") boolean typing) {
        this.typing = typing;
    }

    public boolean isTyping() {
        return typing;
    }

    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "TypingStateChanged{" +
                "typing=" + typing +
                '}';
    }
}
