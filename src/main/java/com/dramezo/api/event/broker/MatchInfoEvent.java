/*
 * Carries a broker event announcing a new video-session match. Jackson builds it from JSON through
 * the annotated constructor and writes it back out through the public getters, with getType adding
 * a fixed type tag. Every field is set once in the constructor and never reassigned. Most optional
 * settings use boxed types that are left out of the JSON when null, so a receiver can tell an
 * unset option from an explicit false or zero.
 */
package com.dramezo.api.event.broker;

import com.dramezo.api.dto.CueTopicQuestionSetInfo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Information about a new match for a video session. */
public class MatchInfoEvent {

    /**
     * Fixed tag returned by getType for every instance. Because getType is a public getter,
     * Jackson writes this value out as the type property.
     */
    public static final String TYPE = "matchInfo";

    private final String matchId;
    private final PeerProfile peerProfile;
    /**
     * Primitive, so it always appears in the output. Under Jackson's default settings it becomes
     * false when the incoming JSON omits it.
     */
    private final boolean initiator;
    /**
     * Each field marked NON_NULL is left out of the serialized JSON when it is null, instead of
     * being written as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean verboseIceCandidatesOnly;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean canTranslateTextChat;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean canTranslateVoice;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String interestImageUrl;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Integer safeMatchIntervalMs;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Integer safeMatchAutoReportDurationLimitMs;
    /**
     * Unlike the options around it, this field has no NON_NULL rule, so a null value is still
     * written out as an explicit null.
     */
    private final Integer safeMatchMaxSample;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final CueTopicQuestionSetInfo cueTopicQuestionSetInfo;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean reconnect;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean disableRedUlpfec;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean relayOnly;

    public String getType() {
        return TYPE;
    }

    /**
     * Jackson calls this constructor when deserializing and matches each JSON property to a
     * parameter by its annotation value, not by the parameter name. Changing an annotation value
     * changes the wire name. Boxed parameters receive null for absent properties.
     */
    @JsonCreator
    public MatchInfoEvent(@JsonProperty("matchId") String matchId,
                          @JsonProperty("peerProfile") PeerProfile peerProfile,
                          @JsonProperty("initiator") boolean initiator,
                          @JsonProperty("verboseIceCandidatesOnly") Boolean verboseIceCandidatesOnly,
                          @JsonProperty("canTranslateTextChat") Boolean canTranslateTextChat,
                          @JsonProperty("canTranslateVoice") Boolean canTranslateVoice,
                          @JsonProperty("interestImageUrl") String interestImageUrl,
                          @JsonProperty("safeMatchIntervalMs") Integer safeMatchIntervalMs,
                          @JsonProperty("safeMatchAutoReportDurationLimitMs") Integer safeMatchAutoReportDurationLimitMs,
                          @JsonProperty("safeMatchMaxSample") Integer safeMatchMaxSample,
                          @JsonProperty("cueTopicQuestionSetInfo") CueTopicQuestionSetInfo cueTopicQuestionSetInfo,
                          @JsonProperty("reconnect") Boolean reconnect,
                          @JsonProperty("disableRedUlpfec") Boolean disableRedUlpfec,
                          @JsonProperty("relayOnly") Boolean relayOnly) {
        this.matchId = matchId;
        this.peerProfile = peerProfile;
        this.initiator = initiator;

        // Optional settings are stored exactly as given, null included. No defaults are filled in
        // here, so every consumer of the getters must handle null itself.
        this.verboseIceCandidatesOnly = verboseIceCandidatesOnly;
        this.canTranslateTextChat = canTranslateTextChat;
        this.canTranslateVoice = canTranslateVoice;
        this.interestImageUrl = interestImageUrl;
        this.safeMatchIntervalMs = safeMatchIntervalMs;
        this.safeMatchAutoReportDurationLimitMs = safeMatchAutoReportDurationLimitMs;
        this.safeMatchMaxSample = safeMatchMaxSample;
        this.cueTopicQuestionSetInfo = cueTopicQuestionSetInfo;
        this.reconnect = reconnect;
        this.disableRedUlpfec = disableRedUlpfec;
        this.relayOnly = relayOnly;
    }

    public String getMatchId() {
        return matchId;
    }

    public PeerProfile getPeerProfile() {
        return peerProfile;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public Boolean getVerboseIceCandidatesOnly() {
        return verboseIceCandidatesOnly;
    }

    public Boolean getCanTranslateTextChat() {
        return canTranslateTextChat;
    }

    public Boolean getCanTranslateVoice() {
        return canTranslateVoice;
    }

    /**
     * @return interest image url
     */
    public String getInterestImageUrl() {
        return interestImageUrl;
    }

    /**
     * @return SafeMatch interval, in milliseconds
     */
    public Integer getSafeMatchIntervalMs() {
        return safeMatchIntervalMs;
    }

    /**
     * @return max sample count of SafeMatch
     */
    public Integer getSafeMatchMaxSample() {
        return safeMatchMaxSample;
    }

    /**
     * @return SafeMatch auto-report duration limit, in milliseconds
     */
    public Integer getSafeMatchAutoReportDurationLimitMs() {
        return safeMatchAutoReportDurationLimitMs;
    }

    /**
     * @return cue-topic questions
     */
    public CueTopicQuestionSetInfo getCueTopicQuestionSetInfo() {
        return cueTopicQuestionSetInfo;
    }

    /**
     * @return whether need to disable RED ULPFEC
     */
    public Boolean getDisableRedUlpfec() {
        return disableRedUlpfec;
    }

    /**
     * @return true to reconnect
     */
    public Boolean getReconnect() {
        return reconnect;
    }

    /**
     * @return true to use relay peer connection only
     */
    public Boolean getRelayOnly() {
        return relayOnly;
    }

    /**
     * Prints all fourteen fields, with matchId and interestImageUrl in quotes. A null field shows
     * as the word null, so unset options stay visible in logs.
     */
    @Override
    public String toString() {
        return "MatchInfo{" +
                "matchId='" + matchId + '\'' +
                ", peerProfile=" + peerProfile +
                ", initiator=" + initiator +
                ", verboseIceCandidatesOnly=" + verboseIceCandidatesOnly +
                ", canTranslateTextChat=" + canTranslateTextChat +
                ", canTranslateVoice=" + canTranslateVoice +
                ", interestImageUrl='" + interestImageUrl + '\'' +
                ", safeMatchIntervalMs=" + safeMatchIntervalMs +
                ", safeMatchAutoReportDurationLimitMs=" + safeMatchAutoReportDurationLimitMs +
                ", safeMatchMaxSample=" + safeMatchMaxSample +
                ", cueTopicQuestionSetInfo=" + cueTopicQuestionSetInfo +
                ", reconnect=" + reconnect +
                ", disableRedUlpfec=" + disableRedUlpfec +
                ", relayOnly=" + relayOnly +
                '}';
    }
}
