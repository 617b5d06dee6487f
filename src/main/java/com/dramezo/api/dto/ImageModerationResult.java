/*
 * Immutable moderation result decoded from compact JSON keys: visual-abuse and topless probability
 * arrays, a result count array, an interval, an average latency and a model version. The IDX
 * constants and the size constant define fixed positions in six-slot arrays, but nothing in this
 * class reads the arrays by those positions or checks their lengths.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class ImageModerationResult {

    /**
     * IDXs for image moderation probabilities
     */
    public static final int IDX_NOT_ABUSE_SURE    = 0;
    public static final int IDX_NOT_ABUSE_DOUBT   = 1;
    public static final int IDX_VISUAL_ABUSE_SURE = 2;
    public static final int IDX_VISUAL_ABUSE_DOUBT= 3;
    public static final int IDX_TOPLESS_ABUSE_SURE= 4;
    public static final int IDX_TOPLESS_ABUSE_DOUBT = 5;

    /**
     * Six slots, one for each IDX constant from 0 to 5: a sure and a doubt slot for each of the
     * three categories.
     */
    public static final int SAFE_MATCH_RESULT_ARRAY_SIZE = 6;

    private final int[] visualAbuseProbs;
    private final int[] toplessProbs;
    private final int[] resultCount;
    private final int intervalMs;
    private final int avgLatencyMs;
    /**
     * Unlike the other fields, this one is neither private nor final, so code in the same package
     * can replace it after construction.
     */
    String modelVersion;

    /**
     * The keys are short: vap, tp, rc, im, alm and mv. The int keys im and alm read as 0 when
     * absent, while a missing array or mv stays null.
     */
    @JsonCreator
    public ImageModerationResult(
            @JsonProperty("vap") int[] visualAbuseProbs,
            @JsonProperty("tp") int[] toplessProbs,
            @JsonProperty("rc") int[] resultCount,
            @JsonProperty("im") int intervalMs,
            @JsonProperty("alm") int avgLatencyMs,
            @JsonProperty("mv") String modelVersion
    ) {
        this.visualAbuseProbs = visualAbuseProbs;
        this.toplessProbs = toplessProbs;
        this.resultCount = resultCount;
        this.intervalMs = intervalMs;
        this.avgLatencyMs = avgLatencyMs;
        this.modelVersion = modelVersion;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes what every other
     * holder sees.
     */
    public int[] getVisualAbuseProbs() {
        return visualAbuseProbs;
    }

    public int[] getToplessProbs() {
        return toplessProbs;
    }

    public int[] getResultCount() {
        return resultCount;
    }

    public int getIntervalMs() {
        return intervalMs;
    }

    public int getAvgLatencyMs() {
        return avgLatencyMs;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    @Override
    public String toString() {
        return "SafeMatchResultInfo{" +
                "visualAbuseProbs=" + Arrays.toString(visualAbuseProbs) +
                ", toplessProbs=" + Arrays.toString(toplessProbs) +
                ", resultCount=" + Arrays.toString(resultCount) +
                ", intervalMs=" + intervalMs +
                ", avgLatencyMs=" + avgLatencyMs +
                ", modelVersion='" + modelVersion + '\'' +
                '}';
    }
}
