/*
 * Carries a broker event reporting that a video call invitation in a message thread was canceled.
 * The invitation is identified by the thread id and the message sequence number, and the event
 * also carries a friend name and a caller flag. Jackson builds it through the annotated
 * constructor and writes it out through the getters, with getType adding the fixed
 * videoCallCanceled tag.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Video call invitation has been canceled. */
public class VideoCallCanceledEvent {

    public static final String TYPE = "videoCallCanceled";
    private final String messageThreadId;
    /**
     * Primitive long, so under Jackson's default settings an absent property becomes 0 rather than
     * null.
     */
    private final long messageSeqNo;
    private final String friendSimpleName;
    /**
     * Primitive, so an absent property becomes false under Jackson's default settings.
     */
    private final boolean caller;

    @JsonCreator
    public VideoCallCanceledEvent(@JsonProperty("messageThreadId") String messageThreadId,
                                  @JsonProperty("messageSeqNo") long messageSeqNo,
                                  @JsonProperty("friendSimpleName") String friendSimpleName,
                                  @JsonProperty("caller") boolean caller) {

        this.messageThreadId = messageThreadId;
        this.messageSeqNo =messageSeqNo;
        this.friendSimpleName = friendSimpleName;
        this.caller = caller;
    }

    public String getType() {
        return TYPE;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public long getMessageSeqNo() {
        return messageSeqNo;
    }

    public String getFriendSimpleName() {
        return friendSimpleName;
    }

    public boolean isCaller() {
        return caller;
    }

    /**
     * Quotes the two string fields, so an empty name shows as '' and stays distinguishable from
     * null.
     */
    @Override
    public String toString() {
        return "VideoCallCanceled{" +
                "messageThreadId='" + messageThreadId + '\'' +
                ", messageSeqNo=" + messageSeqNo +
                ", friendSimpleName='" + friendSimpleName + '\'' +
                ", caller=" + caller +
                '}';
    }
}
