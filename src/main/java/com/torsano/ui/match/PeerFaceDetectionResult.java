/*
 * Fixed set of four peer face detection outcomes, including UNKNOWN.
 */
package com.torsano.ui.match;

public enum PeerFaceDetectionResult {
    UNKNOWN, DETECTED, NOT_DETECTED, FORCE_DETECTED
}
