/*
 * Immutable holder for one nullable Boolean setting, facebookFriendsDisabled, built by Jackson
 * from the JSON key of the same name.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ServerSideUserSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Boolean facebookFriendsDisabled;
    
    
    @JsonCreator
    public ServerSideUserSettings(@JsonProperty("facebookFriendsDisabled") Boolean facebookFriendsDisabled) {
        super();
        this.facebookFriendsDisabled = facebookFriendsDisabled;
    }

    
    /**
     * Returns the wrapper Boolean, which is null when the key was absent. Unboxing it straight
     * into a boolean would then throw, so compare it with Boolean.TRUE.
     */
    public Boolean isFacebookFriendsDisabled() {
        return facebookFriendsDisabled;
    }


    @Override
    public String toString() {
        return "ServerSideUserSettings{" +
               "facebookFriendsDisabled=" + facebookFriendsDisabled +
               '}';
    }
}
