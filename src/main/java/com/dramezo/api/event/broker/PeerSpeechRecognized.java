/*
 * Jackson-bound "speech" event holding recognized text from the peer and the uid of the message it
 * belongs to; it is immutable and Java-serializable.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PeerSpeechRecognized implements Serializable  {
    public static final String TYPE = "speech";

    private static final long serialVersionUID = 1L;

    /**
     * The recognized text as delivered; it is stored without checks and may be null.
     */
    private final String result;
    private final String messageUid;

    @JsonCreator
    public PeerSpeechRecognized(@JsonProperty("result") String result,
                                @JsonProperty("messageUid") String messageUid) {
        this.result = result;
        this.messageUid = messageUid;
    }

    public String getResult() {
        return result;
    }

    public String getMessageUid() {
        return messageUid;
    }

    /**
     * An instance getter, so default Jackson serialization adds a "type" property.
     */
    public String getType() {
        return TYPE;
    }

    /**
     * Prints only the recognized text; messageUid is not shown in log output.
     */
    @Override
    public String toString() {
        return "PeerSpeechRecognized{" +
                "result='" + result + '\'' +
                '}';
    }
}
