/*
 * Holds a MyCard creation result, a redirect URL and an auth code. No constructor or setters are
 * declared, so both fields stay null unless set reflectively.
 */
package com.dramezo.api.dto.webclient;

import java.io.Serializable;

public class MyCardCreateResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String redirectUrl;
    private String authCode;

    @Override
    public String toString() {
        return "MyCardCreateResponse{" +
                "redirectUrl='" + redirectUrl + '\'' +
                ", authCode='" + authCode + '\'' +
                '}';
    }
}
