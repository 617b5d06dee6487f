/*
 * Login request carrying an accessToken, its accessTokenSecret and a twitterId, plus the position,
 * locale, device and client data handed to AbstractLoginRequest. Jackson builds it through the
 * single annotated constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TwitterLoginRequest extends AbstractLoginRequest implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private final String accessToken;
    private final String accessTokenSecret;
    private final String twitterId;
    
    
    /**
     * The time zone argument binds from the JSON key timezoneId, with a lowercase z, while
     * TokenLoginRequest and TwitterSignUpRequest read timeZoneId, so a client must send this exact
     * key for the value to be set. background is a primitive boolean, so a missing key binds as
     * false.
     */
    @JsonCreator
    public TwitterLoginRequest(@JsonProperty("position") Position position, @JsonProperty("localeInfo") LocaleInfo localeInfo,
                                 @JsonProperty("deviceId") String deviceId, @JsonProperty("timezoneId") String timeZoneId,
                                 @JsonProperty("versionCode") Integer versionCode,
                                 @JsonProperty("clientProperties") ClientProperties clientProperties,
                                 @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
                                 @JsonProperty("background") boolean background,
                                 @JsonProperty("accessToken") String accessToken,
                                 @JsonProperty("accessTokenSecret") String accessTokenSecret,
                                 @JsonProperty("twitterId") String twitterId) {
        // Forwards the eight shared values first; the three fields below are assigned only after
        // the superclass is built.
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, background);
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.twitterId = twitterId;
    }

    
    public String getAccessToken() {
        return accessToken;
    }
    
    
    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }
    
    
    public String getTwitterId() {
        return twitterId;
    }


    @Override
    public String toString() {
        return "TwitterLoginRequest{" +
               "accessToken='" + accessToken + '\'' +
               ", accessTokenSecret='" + accessTokenSecret + '\'' +
               ", twitterId='" + twitterId + '\'' +
               "} " + super.toString();
    }
}
