/*
 * Carries a broker event announcing a new message in a thread. It includes optional friend
 * details, attribution data, and notification flags for sound, vibration, the notification bar and
 * a popup. Jackson builds it through the annotated constructor, whose parameter order differs from
 * the field order. Code that constructs it directly must therefore follow the constructor
 * signature, which puts friendInfo after the flags. The flag getters collapse the three-state
 * Boolean fields into plain booleans.
 */
package com.dramezo.api.event.broker;

import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.SimpleFriendInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/** New messages has been received. */
public class MessageReceivedEvent {

    public static final String TYPE = "messageReceived";
    private final String messageThreadId;
    private MessageInfo messageInfo;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final SimpleFriendInfo friendInfo;
    /**
     * Boxed so an absent property stays null here. The is-getters below then read that null as
     * false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean serverFetchNeeded;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean soundOn;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean vibrateOn;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean notiBarOn;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean popupOn;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String attributionData;

    /**
     * Every argument is stored as given without checks, so a null messageThreadId or messageInfo
     * is accepted.
     */
    @JsonCreator
    public MessageReceivedEvent(@JsonProperty("messageThreadId") String messageThreadId,
                                @JsonProperty("messageInfo") MessageInfo messageInfo,
                                @JsonProperty("serverFetchNeeded") Boolean serverFetchNeeded,
                                @JsonProperty("soundOn") Boolean soundOn,
                                @JsonProperty("vibrateOn") Boolean vibrateOn,
                                @JsonProperty("notiBarOn") Boolean notiBarOn,
                                @JsonProperty("popupOn") Boolean popupOn,
                                @JsonProperty("friendInfo") SimpleFriendInfo friendInfo,
                                @JsonProperty("attributionData") String attributionData) {

        this.messageThreadId = messageThreadId;
        this.messageInfo = messageInfo;
        this.serverFetchNeeded = serverFetchNeeded;
        this.soundOn = soundOn;
        this.vibrateOn = vibrateOn;
        this.notiBarOn = notiBarOn;
        this.popupOn = popupOn;
        this.friendInfo = friendInfo;
        this.attributionData = attributionData;
    }

    public String getType() {
        return TYPE;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    /**
     * Boolean.TRUE.equals avoids unboxing a null field, which would throw a NullPointerException.
     * Both null and false give false, so callers cannot tell an absent flag from an explicit false
     * through this getter.
     */
    public boolean isServerFetchNeeded() {
        return Boolean.TRUE.equals(serverFetchNeeded);
    }

    /**
     * Same rule as above: a null soundOn gives false, and Boolean.TRUE gives true.
     */
    public boolean isSoundOn() {
        return Boolean.TRUE.equals(soundOn);
    }

    public boolean isVibrateOn() {
        return Boolean.TRUE.equals(vibrateOn);
    }

    public boolean isNotiBarOn() {
        return Boolean.TRUE.equals(notiBarOn);
    }

    public boolean isPopupOn() {
        return Boolean.TRUE.equals(popupOn);
    }

    public SimpleFriendInfo getFriendInfo() {
        return friendInfo;
    }

    public String getAttributionData() {
        return attributionData;
    }

    /**
     * Prints the raw Boolean fields, so an unset flag shows as null here even though its getter
     * returns false.
     */
    @Override
    public String toString() {
        return "MessageReceived{" +
            "messageThreadId='" + messageThreadId + '\'' +
            ", messageInfo=" + messageInfo +
            ", soundOn= " + soundOn +
            ", vibrateOn= " + vibrateOn +
            ", notiBarOn= " + notiBarOn +
            ", popupOn= " + popupOn +
            ", friendInfo= " + friendInfo +
            ", attributionData= " + attributionData +
            '}';
    }
}
