/*
 * Jackson-bound event carrying a single string that says whether a face was found.
 */
package com.dramezo.api.event.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FaceDetection {
    public static final String TYPE = "faceDetection";

    /**
     * The two values the faceDetected string is compared against elsewhere; the constructor stores
     * any string, null included, without checking it.
     */
    public static final String FACE_DETECTED = "FACE_DETECTED";
    public static final String FACE_NOT_DETECTED= "FACE_NOT_DETECTED";

    private final String faceDetected;
    @JsonCreator
    public FaceDetection(@JsonProperty("faceDetected") String faceDetected) {
        this.faceDetected = faceDetected;
    }

    /**
     * Jackson's default getter detection picks this up, so serialized output carries a "type"
     * property next to faceDetected.
     */
    public String getType() {
        return TYPE;
    }

    public String getFaceDetected() {
        return faceDetected;
    }

    @Override
    public String toString() {
        return "FaceDetected{" +
                "faceDetected='" + faceDetected + '\'' +
                '}';
    }

}
