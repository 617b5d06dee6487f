/*
 * Immutable, serializable context attached to a random match request; RandomMatchRequest holds one
 * as randomMatchContext. Jackson builds it from JSON and ignores unknown keys. Two fields are
 * bound to the short JSON keys lsmim and lsmalm. The class also declares four single-bit int
 * constants that can be OR-ed together, although nothing in this class reads them.
 */
package com.dramezo.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Keys that match no constructor parameter are skipped instead of failing deserialization, so a
 * sender may add fields without breaking parsing here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RandomMatchContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON names for lastSafeMatchIntervalMs and lastSafeMatchAvgLatencyMs are lsmim and
     * lsmalm. Renaming the Java parameters does not change what is read, while changing the
     * annotation strings would stop existing keys from being matched.
     */
    @JsonCreator
    public RandomMatchContext(
            @JsonProperty("facesOnRequest") Integer facesOnRequest,
            @JsonProperty("facesDuringPrevChats") String[] facesDuringPrevChats,
            @JsonProperty("onMeteredNetwork") Boolean onMeteredNetwork,
            @JsonProperty("lsmim") Integer lastSafeMatchIntervalMs,
            @JsonProperty("lsmalm") Integer lastSafeMatchAvgLatencyMs,
            @JsonProperty("blurOn") Boolean blurOn,
            @JsonProperty("usingVpn") Boolean usingVpn,
            @JsonProperty("usingBackCamera") Boolean usingBackCamera,
            @JsonProperty("turnProtocol") Integer turnProtocol) {
        this.facesOnRequest = facesOnRequest;
        this.facesDuringPrevChats = facesDuringPrevChats;
        this.onMeteredNetwork = onMeteredNetwork;
        this.lastSafeMatchIntervalMs = lastSafeMatchIntervalMs;
        this.lastSafeMatchAvgLatencyMs = lastSafeMatchAvgLatencyMs;
        this.blurOn = blurOn;
        this.usingVpn = usingVpn;
        this.usingBackCamera = usingBackCamera;
        this.turnProtocol = turnProtocol;
    }

    /**
     * Each constant is one bit: 1, 2, 4 and 8. For example, HAS_STUN | HAS_TCP_TURN gives 5, and
     * (5 & HAS_UDP_TURN) is 0, so the UDP bit tests as unset.
     */
    public static final int HAS_STUN = 1;
    public static final int HAS_UDP_TURN = HAS_STUN << 1;
    public static final int HAS_TCP_TURN = HAS_STUN << 2;
    /**
     * 1 << 3 is 8, the highest of the four bits, so any combination of all four fits in the values
     * 0 to 15.
     */
    public static final int TCP_TURN_FALLBACK = HAS_STUN << 3;

    private final Integer facesOnRequest;

    /**
     * The array is stored and returned by reference. toString uses Arrays.toString so that it
     * prints the elements rather than the array's identity.
     */
    private final String[] facesDuringPrevChats;

    private final Boolean onMeteredNetwork;

    /**
     * Read from and written as the JSON key lsmim, not under the field's own name.
     */
    private final Integer lastSafeMatchIntervalMs;

    // Latency average
    private final Integer lastSafeMatchAvgLatencyMs;

    private final Boolean blurOn;

    /**
     * Only usingVpn, usingBackCamera and turnProtocol are omitted when null. The other boxed
     * fields carry no inclusion rule.
     */
    @JsonInclude(Include.NON_NULL)
    private final Boolean usingVpn;

    @JsonInclude(Include.NON_NULL)
    private final Boolean usingBackCamera;

    /**
     * turnProtocol is a boxed Integer with no range check, so any int, or null, is accepted as
     * given.
     */
    @JsonInclude(Include.NON_NULL)
    private final Integer turnProtocol;

    public Integer getFacesOnRequest() {
        return this.facesOnRequest;
    }

    public String[] getFacesDuringPrevChats() {
        return this.facesDuringPrevChats;
    }

    public Boolean isOnMeteredNetwork() {
        return this.onMeteredNetwork;
    }

    public Integer getLastSafeMatchIntervalMs() {
        return this.lastSafeMatchIntervalMs;
    }

    public Integer getLastSafeMatchAvgLatencyMs() {
        return this.lastSafeMatchAvgLatencyMs;
    }

    public Boolean getBlurOn() {
        return this.blurOn;
    }

    public Boolean getUsingVpn() {
        return this.usingVpn;
    }

    public Boolean getUsingBackCamera() {
        return this.usingBackCamera;
    }

    public Integer getTurnProtocol() {
        return this.turnProtocol;
    }

    /**
     * The array field is printed through Arrays.toString, and every other field is concatenated
     * directly, with nulls shown as null.
     */
    @Override
    public String toString() {
        return "RandomMatchContext{" +
                "facesOnRequest=" + facesOnRequest +
                ", facesDuringPrevChats=" + Arrays.toString(facesDuringPrevChats) +
                ", onMeteredNetwork=" + onMeteredNetwork +
                ", lastSafeMatchIntervalMs=" + lastSafeMatchIntervalMs +
                ", lastSafeMatchAvgLatencyMs=" + lastSafeMatchAvgLatencyMs +
                ", blurOn=" + blurOn +
                ", usingVpn=" + usingVpn +
                ", usingBackCamera=" + usingBackCamera +
                ", turnProtocol=" + turnProtocol +
                '}';
    }
}
