package com.torsano.event;

/**
 * Carries a token string; there is no setter after construction.
 */
public class LoginEvent2 {
    private String token;

    public LoginEvent2(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
