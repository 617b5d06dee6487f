/*
 * Immutable bundle of an IceServerInfo array and one StompBrokerInfo, deserialized by Jackson
 * through the annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public class ServersInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IceServerInfo[] iceServers;
    
    private final StompBrokerInfo stompBrokerInfo;
    

    @JsonCreator
    public ServersInfo(@JsonProperty("iceServers") IceServerInfo[] iceServers,
            @JsonProperty("stompBrokerInfo") StompBrokerInfo stompBrokerInfo) {
        super();
        this.iceServers = iceServers;
        this.stompBrokerInfo = stompBrokerInfo;
    }


    /**
     * Returns the array itself, not a copy, so a caller that changes its elements changes what
     * this object holds.
     */
    public IceServerInfo[] getIceServers() {
        return iceServers;
    }


    public StompBrokerInfo getStompBrokerInfo() {
        return stompBrokerInfo;
    }


    @Override
    public String toString() {
        // Arrays.toString prints each element in turn and renders a null array as the text null.
        return "ServersInfo{" +
               "iceServers=" + Arrays.toString(iceServers) +
               ", stompBrokerInfo=" + stompBrokerInfo +
               '}';
    }
}
