/*
 * Supplies the first part of each logged event name and the event_category parameter value.
 */
package com.torsano.analytics

enum class EventCategory(
        val categoryName: String
) {
    HOME("home"),
    MATCH_FINDING("match_finding"),
    MATCH_CONNECTING("match_connecting"),
    MATCHING("matching"),
    MATCH_EVALUATION("match_evaluation"),
    VIDEO_CALL_CONNECTED("video_call_connected"),
    DAILY_GEM_BOX("daily_gem_box"),
}
