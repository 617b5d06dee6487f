/*
 * Immutable pair of channel and client identifiers plus a deprecated, nullable initiator flag,
 * read from JSON by Jackson through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SignalingInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private final String channelId;
    private final String clientId;

    /**
     * NON_NULL leaves the initiator key out of serialized JSON whenever the value is null, so the
     * key appears only when a value was supplied.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Deprecated
    private final Boolean initiator;
    
    
    @JsonCreator
    public SignalingInfo(@JsonProperty("channelId") String channelId, @JsonProperty("clientId") String clientId,
                         @JsonProperty("initiator") @Deprecated Boolean initiator) {
        super();
        this.channelId = channelId;
        this.clientId = clientId;
        this.initiator = initiator;
    }


    public String getChannelId() {
        return channelId;
    }

    
    public String getClientId() {
        return clientId;
    }


    /**
     * Returns the nullable wrapper. A null here means the key was absent or null in the incoming
     * JSON.
     */
    @Deprecated
    public Boolean isInitiator() {
        return initiator;
    }


    @Override
    public String toString() {
        return "SignalingInfo [channelId=" + channelId + ", clientId=" + clientId + ", initiator=" + initiator + "]";
    }
}
