/*
 * Immutable Jackson-bound ICE server entry: a URI, credentials, and an optional alternative flag
 * that is left out of JSON when null. toString masks the password.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * ICE server information dto
 */
public class IceServerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uri;
    private final String username;
    private final String password;
    /**
     * Three states: true, false, or null when unspecified; a null value is omitted from serialized
     * output rather than written as false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean alternative;

    @JsonCreator
    public IceServerInfo(@JsonProperty("uri") String uri, @JsonProperty("username") String username,
            @JsonProperty("password") String password, @JsonProperty("alternative") Boolean alternative) {
        this.uri = uri;
        this.username = username;
        this.password = password;
        this.alternative = alternative;
    }

    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * May return null; unbox only after checking it.
     */
    public Boolean getAlternative() {
        return alternative;
    }

    @Override
    public String toString() {
        // The password prints as null when absent and as "***" otherwise, whatever its length, so
        // the password text never appears in this string, while the uri and username print as they
        // are.
        return "IceServerInfo [uri=" + uri + ", username=" + username + ", password=" + (password == null ? null : "***")
                + ", alternative=" + alternative + "]";
    }
}
