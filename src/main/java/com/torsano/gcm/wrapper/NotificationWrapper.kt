/*
 * Adapts a plain push payload to NotificationInfo by forwarding each getter to the matching
 * payload field, like the attraction wrapper does.
 */
package com.torsano.gcm.wrapper

import com.dramezo.api.event.gcm.GcmNotification

class NotificationWrapper(private val wrappedInstance: GcmNotification): NotificationInfo {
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
    /**
     * Plain notifications carry no attraction type, so this is always null. This is the one getter
     * where it differs from the attraction wrapper.
     */
    override fun getAttractionType(): String? = null
}
