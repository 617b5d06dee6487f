package com.torsano

/**
 * Each state carries idle and stopped flags. timeout stays null unless the state sets one, and
 * FINDING uses 0. No state sets imageRes, so the waiting screen shows no state image.
 */
enum class ChatState(
    val idle: Boolean,
    val stopped: Boolean,
    val inChat: Boolean = false,
    val timeout: Int? = null,
    val imageRes: Int = 0) {
    INIT(true, true, timeout = 8),
    ONBOARDING_LOADING(false, false, timeout = 8),
    ONBOARDING_PLAYING(false, false, inChat = true, timeout = 8),
    START(false, false),
    STARTING(false, false),
    FINDING(false, false, timeout = 0),
    WAITING(false, false, timeout = 8),
    CHAT(false, false, inChat = true, timeout = 8),
    STOP_BY_REPORT(false, true),
    STOP_BY_SWIPE(false, true),
    STOP_BY_BUTTON(true, true),
    STOP_BY_PEER(false, true),
    STOP_BY_SYSTEM(false, true),
    STOP_BY_SKIP(false, true),
    STOP(false, true),
    STOPPING(false, true),
}
