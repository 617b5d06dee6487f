/*
 * Jackson-bound event reporting that a cue topic question has ended, with the question id, the
 * index each side selected, and whether each side ran out of time. The creator constructor is the
 * only way to set the fields, and no setters exist, so an instance keeps the values it was built
 * with. Unlike the other broker events, its type accessor is static.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CueTopicQuestionFinished {
    /**
     * Value returned by getType, used as this event's type name.
     */
    public static final String TYPE = "cueTopicQuestionFinished";

    private long cueTopicQuestionId;
    private int selectionIndex;
    private int peerSelectionIndex;
    private boolean timeout;
    private boolean peerTimeout;

    /**
     * Jackson matches each parameter by its JSON name; with Jackson's default settings an absent
     * key leaves the primitive at 0 or false, so an index of 0 and a missing index look the same.
     */
    @JsonCreator
    public CueTopicQuestionFinished(@JsonProperty("cueTopicQuestionId") long cueTopicQuestionId,
                                    @JsonProperty("selectionIndex") int selectionIndex,
                                    @JsonProperty("peerSelectionIndex") int peerSelectionIndex,
                                    @JsonProperty("timeout") boolean timeout,
                                    @JsonProperty("peerTimeout") boolean peerTimeout) {
        this.cueTopicQuestionId = cueTopicQuestionId;
        this.selectionIndex = selectionIndex;
        this.peerSelectionIndex = peerSelectionIndex;
        this.timeout = timeout;
        this.peerTimeout = peerTimeout;
    }

    public long getCueTopicQuestionId() {
        return cueTopicQuestionId;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public int getPeerSelectionIndex() {
        return peerSelectionIndex;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public boolean isPeerTimeout() {
        return peerTimeout;
    }

    /**
     * Being static, this is skipped by Jackson's default getter detection, so no "type" property
     * is written when the object is serialized.
     */
    public static String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "CueTopicQuestionFinished{" +
                "cueTopicQuestionId=" + cueTopicQuestionId +
                ", selectionIndex=" + selectionIndex +
                ", peerSelectionIndex=" + peerSelectionIndex +
                ", timeout=" + timeout +
                ", peerTimeout=" + peerTimeout +
                '}';
    }

}
