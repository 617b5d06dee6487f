/*
 * Enumerates screen and popup identifiers, all reported under the single parameter name
 * "screen_name" with each constant's lowercase string as the value. There is no reverse lookup
 * from a string, so callers must hold a constant directly.
 */
package com.torsano.analytics.parameter

import com.torsano.analytics.AnalyticsParameter

/**
 * The stored string, not the Kotlin constant name, is what getValue returns; values are not
 * checked for uniqueness, so two equal strings would produce identical name/value pairs.
 */
enum class ScreenName(private val value: String): AnalyticsParameter {
    INTRO("intro"),
    LOGIN("login"),
    SERVICE_TERM("service_term"),
    MORE_INFORMATION_USERNAME("more_information_username"),
    MORE_INFORMATION_BIRTHYEAR("more_information_birthyear"),
    VERIFICATION_NOTICE("verification_notice"),
    PHONE_VERIFICATION("phone_verification"),
    MORE_INFORMATION_PHOTO("more_information_photo"),
    /**
     * Each _NONE constant has a value distinct from its base screen, so the two are always told
     * apart.
     */
    MORE_INFORMATION_PHOTO_NONE("more_information_photo_none"),
    MY_PROFILE_PHOTO_ADD("my_profile_photo_add"),
    HOME("home"),
    MATCH_FINDING("match_finding"),
    MATCH_CONNECTING("match_connecting"),
    MATCHING("matching"),
    FRIEND_LIST("friend_list"),
    FRIEND_LIST_NONE("friend_list_none"),
    INVITE_FRIEND("invite_friend"),
    INVITE_FRIEND_SMS("invite_friend_sms"),
    INVITE_FRIEND_SMS_NONE("invite_friend_sms_none"),
    FRIEND_PROFILE("friend_profile"),
    PROFILE_NONE_FEMALE("profile_none_female"),
    PROFILE_NONE_MALE("profile_none_male"),
    FRIEND_PROFILE_SURF("friend_profile_surf"),
    MY_PROFILE("my_profile"),
    MY_PROFILE_EDIT("my_profile_edit"),
    SETTING("setting"),
    SETTING_BLOCK_FRIEND_NONE("setting_block_friend_none"),
    SETTING_BLOCK_FRIEND("setting_block_friend"),
    ABOUT_SURF("about_surf"),
    GEM_SHOP("gem_shop"),
    MESSAGE_LIST("message_list"),
    MESSAGE_LIST_NONE("message_list_none"),
    MESSAGE_ROOM("message_room"),
    MESSAGE_ROOM_SURFTEAM("message_room_surfteam"),
    /**
     * Popup entries share the screen_name parameter with full screens and differ only by the
     * popup_ prefix in their value.
     */
    POPUP_FRIEND_REQUEST("popup_friend_request"),
    VIDEO_CALL_REQUEST("video_call_request"),
    VIDEO_CALL_CONNECTING("video_call_connecting"),
    VIDEO_CALL_CONNECTED("video_call_connected"),
    VIDEO_CALL_RECEIVE("video_call_receive"),
    HISTORY("history"),
    HISTORY_NONE("history_none"),
    OTHER_PROFILE("other_profile"),
    OTHER_PROFILE_BLUR("other_profile_blur"),
    POPUP_SHOP("popup_shop"),
    POPUP_GEM("popup_gem"),
    POPUP_GENDER("popup_gender"),
    POPUP_REPORT("popup_report"),
    POPUP_ADD_PHOTO("popup_add_photo"),
    SURF_TIP("surf_tip"),
    /**
     * UNKNOWN is an ordinary constant; nothing in this enum picks it as a fallback, unlike
     * DailyGemBoxPopupContext.fromValue.
     */
    UNKNOWN("unknown"),
    ;
    override fun getName(): String = "screen_name"
    override fun getValue(): String = value
}
