/*
 * Jackson-bound push notification that records which delivery effects to use (popup, notification,
 * sound, vibration), an icon, and text per language. The contents map is keyed by language, with
 * the "default" key acting as a fallback. getContentForLanguage is the lookup that applies that
 * fallback.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

public class PushMessage implements Serializable {

    public static final String TYPE = "pushMessage";
    /**
     * Key of the contents entry used when no entry exists for the requested language, so senders
     * should always include it.
     */
    public static final String DEFAULT_CONTENT_KEY = "default";

    private static final long serialVersionUID = 1L;

    private final boolean popup;
    private final boolean notification;
    private final boolean sound;
    private final boolean vibration;
    private final String icon;
    /**
     * Kept by reference from the constructor and handed out as is by getContents.
     */
    private final Map<String, PushMessageContent> contents;

    @JsonCreator
    public PushMessage(@JsonProperty("popup") boolean popup,
                       @JsonProperty("notification") boolean notification,
                       @JsonProperty("sound") boolean sound,
                       @JsonProperty("vibration") boolean vibration,
                       @JsonProperty("icon") String icon,
                       @JsonProperty("contents") Map<String, PushMessageContent> contents) {
        this.popup = popup;
        this.notification = notification;
        this.sound = sound;
        this.vibration = vibration;
        this.icon = icon;
        this.contents = contents;
    }

    public boolean isPopup() {
        return popup;
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, PushMessageContent> getContents() {
        return contents;
    }

    /**
     * Looks up the exact language key first and then "default". For example, with keys "en" and
     * "default", asking for "fr" returns the "default" content. It returns null when neither key
     * is present, and a key mapped to null also falls back. The contents map must be non-null, or
     * the first get throws.
     */
    public PushMessageContent getContentForLanguage(String language) {
        PushMessageContent content = contents.get(language);
        if (content == null) {
            content = contents.get(DEFAULT_CONTENT_KEY);
        }
        return content;
    }

    /**
     * An instance getter, so Jackson's default detection writes a "type" property.
     */
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "PushMessage [popup=" + popup + ", notification=" + notification + ", sound=" + sound + ", vibration="
                + vibration + ", icon=" + icon + ", contents=" + contents + "]";
    }

}
