/*
 * Request body that names the used sticker by itemId alone, read by Jackson from the itemId
 * property. One instance reports one use.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Reports the use of one sticker item.
 */
public class StickerUsageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String itemId;

    @JsonCreator
    public StickerUsageInfo(@JsonProperty("itemId") String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
