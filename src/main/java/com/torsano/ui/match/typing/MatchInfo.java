/*
 * Base type for match info payloads. Jackson picks the subclass from the "type" property, and
 * "typingInfo" maps to TypingInfo.
 */
package com.torsano.ui.match.typing;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = TypingInfo.class, name = "typingInfo")
})
public abstract class MatchInfo {
}
