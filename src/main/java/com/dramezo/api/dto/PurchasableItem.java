/*
 * Immutable, serializable description of a shop item priced in gems. Jackson creates it through a
 * fifteen-argument constructor whose JSON keys match the field names. Every numeric and flag value
 * is boxed, so any key absent from the input stays null rather than becoming zero or false. When
 * written back to JSON, the field-level JsonInclude rules drop gemPerWeek, newArrival, featured
 * and revision when null, and the four image URLs when null or empty. The getters and toString
 * only read.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PurchasableItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Arguments are stored with no validation or copying. Several parameters share a type:
     * gemPrice, gemPerWeek and revision are all Long, and six are String. Swapping two of them
     * here or at a call site would still compile, so keep the parameter order and the assignments
     * in step.
     */
    @JsonCreator
    public PurchasableItem(
            @JsonProperty("itemId") String itemId,
            @JsonProperty("categoryId") String categoryId,
            @JsonProperty("gemPrice") Long gemPrice,
            @JsonProperty("quantity") Integer quantity,
            @JsonProperty("useDays") Integer useDays,
            @JsonProperty("gemPerWeek") Long gemPerWeek,
            @JsonProperty("smallImageUrl") String smallImageUrl,
            @JsonProperty("largeImageUrl") String largeImageUrl,
            @JsonProperty("sampleImageUrl") String sampleImageUrl,
            @JsonProperty("shopThumbnailImageUrl") String shopThumbnailImageUrl,
            @JsonProperty("displayName") String displayName,
            @JsonProperty("displayOrder") Integer displayOrder,
            @JsonProperty("newArrival") Boolean newArrival,
            @JsonProperty("featured") Boolean featured,
            @JsonProperty("revision") Long revision) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.gemPrice = gemPrice;
        this.quantity = quantity;
        this.useDays = useDays;
        this.gemPerWeek = gemPerWeek;
        this.smallImageUrl = smallImageUrl;
        this.largeImageUrl = largeImageUrl;
        this.sampleImageUrl = sampleImageUrl;
        this.shopThumbnailImageUrl = shopThumbnailImageUrl;
        this.displayName = displayName;
        this.displayOrder = displayOrder;
        this.newArrival = newArrival;
        this.featured = featured;
        this.revision = revision;
    }

    /**
     * itemId and categoryId have no inclusion rule, unlike the annotated fields below.
     */
    private final String itemId, categoryId;
    private final Long gemPrice;
    private final Integer quantity, useDays;
    /**
     * Only null is omitted, so a gemPerWeek of 0 is still written to JSON.
     */
    @JsonInclude(Include.NON_NULL)
    private final Long gemPerWeek;

    /**
     * NON_EMPTY applies to all four URLs in this declaration and omits both null and "". A JSON
     * reader therefore cannot tell which of the two the item held.
     */
    @JsonInclude(Include.NON_EMPTY)
    private final String smallImageUrl, largeImageUrl, sampleImageUrl, shopThumbnailImageUrl;
    private final String displayName;
    private final Integer displayOrder;

    /**
     * With NON_NULL, false is still written and only null is dropped. That lets three states
     * survive a round trip: true, false and absent.
     */
    @JsonInclude(Include.NON_NULL)
	private final Boolean newArrival;

    /**
     * Same rule as newArrival: false is written and null is omitted.
     */
    @JsonInclude(Include.NON_NULL)
    private final Boolean featured;

    /**
     * A revision of 0 is still written; only null is omitted.
     */
    @JsonInclude(Include.NON_NULL)
    private final Long revision;

	public String getItemId() {
		return this.itemId;
	}

	public String getCategoryId() {
		return this.categoryId;
	}

	public Long getGemPrice() {
		return this.gemPrice;
	}

	public Integer getQuantity() {
		return this.quantity;
	}

	public Integer getUseDays() {
		return this.useDays;
	}

	public Long getGemPerWeek() {
		return this.gemPerWeek;
	}

	public String getSmallImageUrl() {
		return this.smallImageUrl;
	}

	public String getLargeImageUrl() {
		return this.largeImageUrl;
	}

	public String getDisplayName() {
		return this.displayName;
	}

    public String getSampleImageUrl() {
        return sampleImageUrl;
    }

    public String getShopThumbnailImageUrl() {
        return shopThumbnailImageUrl;
    }

    public Integer getDisplayOrder() {
		return displayOrder;
	}

	public Boolean getNewArrival() {
		return newArrival;
	}

	public Boolean getFeatured() {
		return featured;
	}

    public Long getRevision() {
		return this.revision;
	}

    /**
     * All fifteen fields are printed. String values are wrapped in single quotes, and numbers and
     * flags are printed bare.
     */
    @Override
    public String toString() {
        return "PurchasableItem{" +
                "itemId='" + itemId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", gemPrice=" + gemPrice +
                ", quantity=" + quantity +
                ", useDays=" + useDays +
                ", gemPerWeek=" + gemPerWeek +
                ", smallImageUrl='" + smallImageUrl + '\'' +
                ", largeImageUrl='" + largeImageUrl + '\'' +
                ", sampleImageUrl='" + sampleImageUrl + '\'' +
                ", shopThumbnailImageUrl='" + shopThumbnailImageUrl + '\'' +
                ", displayName='" + displayName + '\'' +
                ", displayOrder=" + displayOrder +
                ", newArrival=" + newArrival +
                ", featured=" + featured +
                ", revision=" + revision +
                '}';
    }
}
