/*
 * Immutable description of a client sent as JSON: a device id, a version code, a locale, a time
 * zone id and client properties. Jackson fills all five fields through the annotated constructor
 * and nothing reassigns them afterwards, so each getter returns exactly what was read.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ClientInfo {

    private final String deviceId;

    private final Integer versionCode;

    private final LocaleInfo localeInfo;

    private final String timeZoneId;

    private final ClientProperties clientProperties;

    /**
     * Each argument is bound by its JSON key. When a key is missing, the boxed versionCode and the
     * object fields end up null, so callers must check them before unboxing or dereferencing.
     */
    @JsonCreator
    public ClientInfo(@JsonProperty("deviceId") String deviceId,
            @JsonProperty("versionCode") Integer versionCode,
            @JsonProperty("localeInfo") LocaleInfo localeInfo,
            @JsonProperty("timeZoneId") String timeZoneId,
            @JsonProperty("clientProperties") ClientProperties clientProperties
    ) {
        this.deviceId = deviceId;
        this.versionCode = versionCode;
        this.localeInfo = localeInfo;
        this.timeZoneId = timeZoneId;
        this.clientProperties = clientProperties;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public LocaleInfo getLocaleInfo() {
        return localeInfo;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public ClientProperties getClientProperties() {
        return clientProperties;
    }

    @Override
    public String toString() {
        return "ReportInitialRunRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", versionCode=" + versionCode +
                ", localeInfo=" + localeInfo +
                ", timeZoneId='" + timeZoneId + '\'' +
                ", clientProperties=" + clientProperties +
                '}';
    }
}
