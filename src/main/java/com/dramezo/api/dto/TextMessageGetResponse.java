/*
 * Deprecated immutable page of text messages: an array of TextMessageInfo items plus a hasNext
 * flag, both filled by Jackson.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@Deprecated
public class TextMessageGetResponse {

    private final TextMessageInfo[] textMessageInfos;

    private final boolean hasNext;

    /**
     * A missing hasNext key reads as false. The array is stored as given, so a missing key leaves
     * it null, and the getter returns the same array instance.
     */
    @JsonCreator
    public TextMessageGetResponse(
            @JsonProperty("textMessageInfos") TextMessageInfo[] textMessageInfos,
            @JsonProperty("hasNext") boolean hasNext)
    {
        this.textMessageInfos = textMessageInfos;
        this.hasNext = hasNext;
    }

    public TextMessageInfo[] getTextMessageInfos() {
        return textMessageInfos;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    @Override
    public String toString() {
        return "MessageGetResponse [textMessageInfos="
                + Arrays.toString(textMessageInfos) + ", hasNext="
                + hasNext + "]";
    }
}
