/*
 * Holds a login reward result as two longs, the amount granted and the balance, read from JSON
 * through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LoginRewardResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long rewardAmount;
    private final long balance;

    /**
     * Both parameters are primitive longs, so a property missing from the JSON becomes 0 under
     * Jackson's default settings rather than null.
     */
    @JsonCreator
    public LoginRewardResponse(@JsonProperty(value = "rewardAmount") long rewardAmount, @JsonProperty(value = "balance") long balance) {
        this.rewardAmount = rewardAmount;
        this.balance = balance;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public long getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "LoginRewardResponse{" +
                "rewardAmount=" + rewardAmount +
                ", balance=" + balance +
                '}';
    }
}
