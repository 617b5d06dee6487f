/*
 * Immutable connection settings for a STOMP broker: a URI, a login, a passcode and a nullable
 * alternative flag, all built by Jackson through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class StompBrokerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uri;
    private final String login;
    /**
     * Stored in full and returned unmasked by getPasscode; only toString hides it.
     */
    private final String passcode;
    private final Boolean alternative;

    
    @JsonCreator
    public StompBrokerInfo(@JsonProperty("uri") String uri, @JsonProperty("login") String login,
                           @JsonProperty("passcode") String passcode, @JsonProperty("alternative") Boolean alternative) {
        super();
        this.uri = uri;
        this.login = login;
        this.passcode = passcode;
        this.alternative = alternative;
    }


    public String getUri() {
        return uri;
    }


    public String getLogin() {
        return login;
    }


    public String getPasscode() {
        return passcode;
    }
    
    
    /**
     * Nullable wrapper: null means the key was absent, which is distinct from an explicit false.
     */
    public Boolean getAlternative() {
        return alternative;
    }


    @Override
    public String toString() {
        // The passcode prints as *** when set. When it is null, the quotes still wrap it, giving
        // passcode='null', so the log text never shows the real value.
        return "StompBrokerInfo{" +
               "uri='" + uri + '\'' +
               ", login='" + login + '\'' +
               ", passcode='" + (passcode == null ? null : "***") + '\'' +
               ", alternative=" + alternative +
               '}';
    }
}
