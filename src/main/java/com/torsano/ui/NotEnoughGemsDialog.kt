/*
 * Returns a Completable that shows the not-enough-gems confirm dialog and tracks it as the shop
 * popup screen in analytics. The analytics entry is created on subscribe and removed on dispose.
 */
package com.torsano.ui

import android.content.Context
import com.torsano.ApiManager
import com.torsano.analytics.Analytics
import com.torsano.analytics.parameter.ScreenName
import com.torsano.android.R
import com.torsano.base.dialog.Dialogs
import io.reactivex.Completable

object NotEnoughGemsDialog {
    fun showNotEnoughGemsDialog(context: Context): Completable {
        // Analytics entry of the shop popup screen, set once the dialog is subscribed
        var entryId: Int? = null
        val response = ApiManager.getLoginResponse()
        val message = context.getString(R.string.gender_feature_desc, ApiManager.getGemCost("MOJO_UP"))
        // True only when a login response exists and its instantGemNoBack option is exactly false;
        // a null response or a null option leaves it false.
        val noBackFeature = response?.getFeatureOption("instantGemNoBack") == false
        return Dialogs.showConfirm(context, context
                .getString(R.string.notenoughgems), message, context.getString(R.string.entershop), noBackFeature)
                .doOnDispose {
                    val id = entryId
                    if (id != null) {
                        Analytics.removeEntry(id)
                    }
                }
                .doOnSubscribe {
                    entryId = Analytics.generateId().also { id ->
                        Analytics.updateScreen(id, ScreenName.POPUP_SHOP)
                    }
                }
    }
}
