/*
 * Adapts an attraction push payload to NotificationInfo by forwarding each getter to the matching
 * payload field. Code written against NotificationInfo can then handle it the same way as a plain
 * notification.
 */
package com.torsano.gcm.wrapper

import com.dramezo.api.event.gcm.GcmAttractionNotification

class AttractionNotificationWrapper(private val wrappedInstance: GcmAttractionNotification): NotificationInfo {
    /**
     * The show, sound and vibrate flags pass through as raw strings and are not parsed to booleans
     * here.
     */
    override fun getShowPopup(): String? = wrappedInstance.isShowPopup
    override fun getShowNotification(): String? = wrappedInstance.isShowNotification
    override fun getSoundOn(): String? = wrappedInstance.soundOn
    override fun getVibrateOn(): String? = wrappedInstance.vibrateOn
    override fun getMessage(): String = wrappedInstance.msg
    override fun getLink(): String? = wrappedInstance.link
    override fun getMessageId(): Long? = wrappedInstance.messageId
    override fun getCriteriaCode(): String? = wrappedInstance.criteriaCode
    override fun getAttributionData(): String? = wrappedInstance.attributionData
    override fun getImageUrl(): String? = wrappedInstance.imageUrl
    override fun getAttractionType(): String? = wrappedInstance.attractionType
}
