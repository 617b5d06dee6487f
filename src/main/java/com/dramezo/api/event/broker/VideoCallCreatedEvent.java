/*
 * Carries a broker event announcing a new video call invitation in a message thread, pairing the
 * thread id with the call details held in VideoCallInfo. Jackson builds it through the annotated
 * constructor, and getType adds the fixed videoCallCreated tag when it is written out.
 */
package com.dramezo.api.event.broker;

import com.dramezo.api.dto.VideoCallInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** New video call invitation has been created. */
public class VideoCallCreatedEvent {

    public static final String TYPE = "videoCallCreated";
    private final String messageThreadId;
    private VideoCallInfo videoCallInfo;

    @JsonCreator
    public VideoCallCreatedEvent(@JsonProperty("messageThreadId") String messageThreadId,
                                 @JsonProperty("videoCallInfo") VideoCallInfo videoCallInfo) {

        this.messageThreadId = messageThreadId;
        this.videoCallInfo = videoCallInfo;
    }

    public String getType() {
        return TYPE;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public VideoCallInfo getVideoCallInfo() {
        return videoCallInfo;
    }

    /**
     * Relies on VideoCallInfo's own toString for the call details. Only messageThreadId is quoted.
     */
    @Override
    public String toString() {
        return "VideoCallCreated{" +
                "messageThreadId='" + messageThreadId + '\'' +
                ", videoCallInfo=" + videoCallInfo +
                '}';
    }
}
