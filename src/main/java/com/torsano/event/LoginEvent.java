/*
 * The field is not final, yet only the constructor assigns it; a null token is stored as given.
 */
package com.torsano.event;

/**
 * Carries a token string; there is no setter after construction.
 */
public class LoginEvent {
    private String token;

    public LoginEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
