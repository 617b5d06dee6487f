/*
 * Immutable Jackson-bound description of a gem promotion: a list of discounted products plus
 * display phrases and a media reference. The discount ratio and the phrases are strings, so no
 * arithmetic or formatting happens here. Those four text fields are public final and also have
 * getters, so they can be read either way; the product list and the media are reachable only
 * through getters.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class GemPromotionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared before the fields it assigns, which Java allows because a final field only needs to
     * be assigned once before the constructor ends. Missing JSON properties bind as null.
     */
    @JsonCreator
    public GemPromotionInfo(@JsonProperty("productInfos") List<GemPromotionProductInfo> productInfos,
            @JsonProperty("discountRatio") String discountRatio,
            @JsonProperty("mainPhrase") String mainPhrase,
            @JsonProperty("subPhrase") String subPhrase,
            @JsonProperty("remarkPhrase") String remarkPhrase,
            @JsonProperty("mediaInfo") MediaInfo mediaInfo) {
        this.productInfos = productInfos;
        this.discountRatio = discountRatio;
        this.mainPhrase = mainPhrase;
        this.subPhrase = subPhrase;
        this.remarkPhrase = remarkPhrase;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Stored and returned without copying, so the caller and this object share one list; it is
     * null if productInfos was absent.
     */
    private final List<GemPromotionProductInfo> productInfos;

    /** 할인율 */
    public final String discountRatio;

    /** 메인 문구 */
    public final String mainPhrase;

    /** 서브 문구 */
    public final String subPhrase;

    /** 기타 문구 */
    public final String remarkPhrase;

    private final MediaInfo mediaInfo;

    /**
     * Returns the shared list reference, or null; each element carries the per-product amounts.
     */
    public List<GemPromotionProductInfo> getProductInfos() {
        return productInfos;
    }

    public String getDiscountRatio() {
        return discountRatio;
    }

    public String getMainPhrase() {
        return mainPhrase;
    }

    public String getSubPhrase() {
        return subPhrase;
    }

    public String getRemarkPhrase() {
        return remarkPhrase;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * The four text fields are quoted and the list and media are printed through their own
     * toString, so a null string appears as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "GemPromotionInfo{" +
                "productInfos=" + productInfos +
                ", discountRatio='" + discountRatio + '\'' +
                ", mainPhrase='" + mainPhrase + '\'' +
                ", subPhrase='" + subPhrase + '\'' +
                ", remarkPhrase='" + remarkPhrase + '\'' +
                ", mediaInfo=" + mediaInfo +
                '}';
    }
}
