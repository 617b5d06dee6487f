/*
 * Deprecated request type that Jackson builds from messageThreadId, prevMessageSeqNo, direction
 * and maxMessages. It keeps no fields of its own and delegates all state to MessageGetRequest.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Alias for {@link MessageGetRequest} that always passes <code>false</code> as its last argument.
 */
@Deprecated
public class TextMessageGetRequest extends MessageGetRequest {

    private static final long serialVersionUID = 1L;

    @JsonCreator
    public TextMessageGetRequest(@JsonProperty("messageThreadId") String messageThreadId,
                                 @JsonProperty("prevMessageSeqNo") Long prevMessageSeqNo,
                                 @JsonProperty("direction") String direction,
                                 @JsonProperty("maxMessages") Integer maxMessages) {
        // The boxed arguments pass straight through, so a null prevMessageSeqNo or maxMessages
        // reaches the superclass unchanged.
        super(messageThreadId, prevMessageSeqNo, direction, maxMessages, false);
    }
}
