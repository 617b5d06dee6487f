/*
 * Broker event reporting good ratings for a user. It carries the recipient's user id, a sender
 * name, a numOthers count, and rating totals before and after. Unlike the other events, it has no
 * TYPE constant; getType derives its value from the class's simple name, returning
 * "GoodRatingReceived".
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GoodRatingReceived implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String senderName;
    /**
     * numOthers is an int, and before and current are longs, so with default Jackson settings any
     * missing one becomes 0.
     */
    private final int numOthers;
    private final long before;
    private final long current;

    @JsonCreator
    public GoodRatingReceived(
            @JsonProperty("userId") String userId,
            @JsonProperty("senderName") String senderName,
            @JsonProperty("numOthers") int numOthers,
            @JsonProperty("before") long before,
            @JsonProperty("current") long current) {

        this.userId = userId;
        this.senderName = senderName;
        this.numOthers = numOthers;
        this.before = before;
        this.current = current;
    }

    public String getUserId() {
        return userId;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getNumOthers() {
        return numOthers;
    }

    public long getBefore() {
        return before;
    }

    public long getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        return "WebCoolPointReceived{" +
                "userId=" + userId +
                ", senderName=" + senderName +
                ", numOthers=" + numOthers +
                ", before=" + before +
                ", current=" + current +
                '}';
    }

    /**
     * Renaming the class changes this type string. Under default getter detection it is also
     * written out as a type property.
     */
    public String getType() {
        return GoodRatingReceived.class.getSimpleName();
    }
}
