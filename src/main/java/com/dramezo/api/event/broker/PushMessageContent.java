/*
 * Immutable title and message pair that Jackson reads through the @JsonCreator constructor and
 * writes back through the two getters under the same names. Serializable with a fixed id, and
 * nothing checks either field for null.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Title and message of a push message in one language.
 */
public class PushMessageContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String message;

    @JsonCreator
    public PushMessageContent(@JsonProperty("title") String title, @JsonProperty("message") String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
