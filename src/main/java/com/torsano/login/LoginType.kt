/*
 * Lists the supported login methods. Each one builds its own controller from a Context and its own
 * view helper from an Activity.
 */
package com.torsano.login

import android.app.Activity
import android.content.Context

enum class LoginType(val typeName: String) {
    FACEBOOK("FACEBOOK") {
        override fun createLoginHandler(context: Context): LoginController = FacebookLoginProvider(context)
        override fun createActivityLoginHandler(activity: Activity): LoginView = AccountKitVerificationHelper(activity)
    };

    abstract fun createLoginHandler(context: Context): LoginController
    abstract fun createActivityLoginHandler(activity: Activity): LoginView

    companion object {
        @JvmStatic
        fun fromTypeName(typeName: String?): LoginType? = LoginType.values().find { it.typeName == typeName }
    }
}
