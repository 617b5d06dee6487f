/*
 * Each carrier class implements this read-only view. Only getMessage is non-null, so every other
 * getter may return null and must be checked, and the flags are compared as strings, not booleans.
 */
package com.torsano.gcm.wrapper

/**
 * One push notification as GcmMessageHandler2 shows it, whatever gcm event class carried it.
 * The show/sound/vibrate flags stay the strings received ("1" means on).
 */
interface NotificationInfo {
    fun getShowPopup(): String?
    fun getShowNotification(): String?
    fun getSoundOn(): String?
    fun getVibrateOn(): String?
    fun getMessage(): String
    fun getLink(): String?
    fun getMessageId(): Long?
    fun getCriteriaCode(): String?
    fun getAttributionData(): String?
    fun getImageUrl(): String?
    /** The attraction type, for attraction notifications only. */
    fun getAttractionType(): String?
}
