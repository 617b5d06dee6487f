/*
 * Immutable Jackson value telling whether a login reward can be claimed now and, optionally, how
 * long remains until the next one. The annotated constructor builds it from JSON, and the getters
 * expose the same two values back.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LoginRewardState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a JSON payload without "loginRewardable" deserializes as false under Jackson's
     * default handling of missing primitives.
     */
    private final boolean loginRewardable;

    /**
     * Left out of serialized JSON when null, so a payload without a countdown has no
     * remainingTimeNext key at all. A missing key on input arrives here as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Long remainingTimeNext;

    @JsonCreator
    public LoginRewardState(
            @JsonProperty("loginRewardable") boolean loginRewardable,
            @JsonProperty("remainingTimeNext") Long remainingTimeNext) {
        this.loginRewardable = loginRewardable;
        this.remainingTimeNext = remainingTimeNext;
    }

    public boolean isLoginRewardable() {
        return loginRewardable;
    }

    public Long getRemainingTimeNext() {
        return remainingTimeNext;
    }

    @Override
    public String toString() {
        return "LoginRewardState{" +
                "loginRewardable=" + loginRewardable +
                ", remainingTimeNext=" + remainingTimeNext +
                '}';
    }
}
