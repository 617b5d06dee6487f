/*
 * Login request identified by a loginToken, passing position, locale, device and client data on to
 * AbstractLoginRequest. The plain constructor serves Java callers. The deprecated Jackson
 * constructor also accepts the old location, language and userSettings keys and forwards them to a
 * longer superclass constructor.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TokenLoginRequest extends AbstractLoginRequest {
    
    private static final long serialVersionUID = 1L;

    private final String loginToken;


    /**
     * This constructor is not annotated for Jackson, so JSON never reaches it. It hands the eight
     * shared arguments to the shorter superclass constructor.
     */
    public TokenLoginRequest(String loginToken, Position position, LocaleInfo localeInfo, String deviceId, String timeZoneId,
                             Integer versionCode, ClientProperties clientProperties,
                             ClientSideUserSettings clientSideUserSettings, boolean background) {
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, background);
        this.loginToken = loginToken;
    }


    /**
     * @deprecated Use {@link #TokenLoginRequest(String, Position, LocaleInfo, String, String, Integer, ClientProperties, ClientSideUserSettings, boolean)} instead.
     */
    @JsonCreator
    @Deprecated
    public TokenLoginRequest(@JsonProperty("loginToken") String loginToken, @JsonProperty("position") Position position,
                             @JsonProperty("location") @Deprecated SimpleLocation location,
                             @JsonProperty("localeInfo") LocaleInfo localeInfo,
                             @JsonProperty("language") @Deprecated String language, @JsonProperty("deviceId") String deviceId,
                             @JsonProperty("timeZoneId") String timeZoneId,
                             @JsonProperty("versionCode") Integer versionCode, @JsonProperty("userSettings") @Deprecated UserSettings userSettings,
                             @JsonProperty("clientProperties") ClientProperties clientProperties,
                             @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
                             @JsonProperty("background") boolean background) {
        // The fifth superclass argument is always null here, while the deprecated location,
        // language and userSettings values are passed on exactly as received.
        super(position, location, localeInfo, language, null, deviceId, timeZoneId, versionCode, userSettings, clientProperties, clientSideUserSettings, background);
        this.loginToken = loginToken;
    }


    /**
     * Returns the token set by whichever constructor built this object; it never changes
     * afterwards.
     */
    public String getLoginToken() {
        return loginToken;
    }


    @Override
    public String toString() {
        // Prints the token first, then appends the superclass's own text.
        return "TokenLoginRequest{" + "loginToken='" + loginToken + '\'' + "} " + super.toString();
    }
}
