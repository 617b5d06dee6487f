/*
 * Immutable description of a match effect: its effect id and category, the inventory item and cost
 * tied to it, and display name, description and icon URL. Jackson creates it from JSON through the
 * annotated constructor, and each getter returns its field with no processing.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Deprecating the class makes the compiler warn wherever it is used, while Jackson still reads and
 * writes it as before.
 */
@Deprecated
public class MatchEffect implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared string constants for callers. The class itself only stores category and effectId and
     * never compares them with these values.
     */
    public static final String CATEGORY_MOJO_UP = "MOJO_UP";
    public static final String EFFECT_ID_MOJO_UP_2X = "MOJO_UP_2X";

    private final String effectId;
    private final String category;
    private final String itemId;
    /**
     * Boxed Integer, so an absent cost stays null instead of defaulting to 0.
     */
    private final Integer itemCost;
    private final String name;
    private final String description;
    private final String iconUrl;

    @JsonCreator
    public MatchEffect(
            @JsonProperty("effectId") String effectId,
            @JsonProperty("category") String category,
            @JsonProperty("itemId") String itemId,
            @JsonProperty("itemCost") Integer itemCost,
            @JsonProperty("name") String name,
            @JsonProperty("description") String description,
            @JsonProperty("iconUrl") String iconUrl) {
        this.effectId = effectId;
        this.category = category;
        this.itemId = itemId;
        this.itemCost = itemCost;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
    }

    public String getEffectId() {
        return effectId;
    }

    public String getCategory() {
        return category;
    }

    public String getItemId() {
        return itemId;
    }

    public Integer getItemCost() {
        return itemCost;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        return "MatchEffect [effectId=" + effectId + ", category=" + category + ", itemId=" + itemId
                + ", itemCost=" + itemCost + ", name=" + name + ", description=" + description
                + ", iconUrl=" + iconUrl + "]";
    }
}
