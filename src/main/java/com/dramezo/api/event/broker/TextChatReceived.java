/*
 * Jackson-bound, immutable "chatMsg" event carrying a text chat message for a match, in both its
 * original and translated form, with an optional message uid. All four values come from the
 * creator constructor and are read back through getters. Only messageUid is left out of serialized
 * JSON when it is null; the other fields are always written.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

public class TextChatReceived implements Serializable  {
    public static final String TYPE = "chatMsg";

    private static final long serialVersionUID = 1L;

    /**
     * Identifies the match the message belongs to; it is stored as given and not checked.
     */
    private final String matchId;
    private final String originalMessage;
    private final String translatedMessage;
    /**
     * Only this field carries NON_NULL, so a message without a uid serializes without the key,
     * while the text fields are written even when null.
     */
    @JsonInclude(NON_NULL)
    private final String messageUid;

    @JsonCreator
    public TextChatReceived(@JsonProperty("matchId") String matchId,
                            @JsonProperty("originalMessage") String originalMessage,
                            @JsonProperty("translatedMessage") String translatedMessage,
                            @JsonProperty("messageUid") String messageUid
                        ) {
        this.matchId = matchId;
        this.originalMessage = originalMessage;
        this.translatedMessage = translatedMessage;
        this.messageUid = messageUid;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    /**
     * An instance getter, so Jackson's default detection also writes "type" with the constant
     * value.
     */
    public String getType() {
        return TYPE;
    }

    public String getMessageUid() {
        return messageUid;
    }

    /**
     * Prints all four fields for logging, translated text and uid included, under its own label.
     */
    @Override
    public String toString() {
        return "CoolMatchReceived [matchId=" + matchId + ", originalMessage=" + originalMessage + ","
               + " translatedMessage= " + translatedMessage + ","
               + " messageUid= " + messageUid + "]";
    }

}
