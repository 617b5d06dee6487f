/*
 * Login request that adds openId and accessToken to the fields handled by AbstractLoginRequest.
 * Jackson calls the annotated constructor with ten JSON keys. Eight of them, including the
 * background flag, are forwarded to the parent, and the last two are kept in this class's final
 * fields.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class QqLoginRequest extends AbstractLoginRequest {

    private static final long serialVersionUID = 1L;

    /**
     * The parent call must come first in Java. Its arguments must follow the parent's parameter
     * order, and deviceId and timeZoneId are both String, so swapping them there would compile
     * without error.
     */
    @JsonCreator
    public QqLoginRequest(
            @JsonProperty("position") Position position,
            @JsonProperty("localeInfo") LocaleInfo localeInfo,
            @JsonProperty("deviceId") String deviceId,
            @JsonProperty("timeZoneId") String timeZoneId,
            @JsonProperty("versionCode") Integer versionCode,
            @JsonProperty("clientProperties") ClientProperties clientProperties,
            @JsonProperty("clientSideUserSettings") ClientSideUserSettings clientSideUserSettings,
            @JsonProperty("openId") String openId,
            @JsonProperty("accessToken") String accessToken,
            @JsonProperty("background") boolean background) {
        // background is passed to the parent as its last argument, after clientSideUserSettings.
        // It is a primitive, so an absent key gives false.
        super(position, localeInfo, deviceId, timeZoneId, versionCode, clientProperties, clientSideUserSettings, background);
        this.openId = openId;
        this.accessToken = accessToken;
    }

    /**
     * These two values are held only in this subclass, not in AbstractLoginRequest.
     */
    private final String openId;
    private final String accessToken;

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
