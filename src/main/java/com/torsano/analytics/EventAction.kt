/*
 * Lists the actions paired with an EventCategory when logging; actionName is also sent as the
 * event_action parameter.
 */
package com.torsano.analytics

/**
 * actionName becomes the suffix of the logged event name "category__action" in
 * Analytics.logEvent. Renaming a value changes that event name.
 */
enum class EventAction(
        val actionName: String
) {
    /**
     * Each actionName is its enum name in lowercase, so SIGNUP_METHOD under HOME logs the event
     * home__signup_method.
     */
    SIGNUP_METHOD("signup_method"),
    LOGIN_METHOD("login_method"),
    CLICK_MY_PROFILE("click_my_profile"),
    CLICK_FILTER("click_filter"),
    CLICK_FRIEND_LIST("click_friend_list"),
    CLICK_VOLUME("click_volume"),
    CLICK_MESSAGE_LIST("click_message_list"),
    CLICK_HISTORY("click_history"),
    MATCH_START("match_start"),
    MATCH_STOP("match_stop"),
    MATCH_ACCEPT("match_accept"),
    MATCH_ESTABLISHED("match_established"),
    FINDING_TIME("finding_time"),
    CONNECTING_TIME("connecting_time"),
    CLICK_REPORT("click_report"),
    SELECT_REPORT("select_report"),
    FRIEND_REQUEST("friend_request"),
    FRIEND_ACCEPT("friend_accept"),
    CLICK_CHAT("click_chat"),
    SEND_CHAT("send_chat"),
    CLICK_NEXT("click_next"),
    POPUP("popup"),
    REWARD_GEM("reward_gem"),
    POPUP_CLOSE("popup_close"),
}
