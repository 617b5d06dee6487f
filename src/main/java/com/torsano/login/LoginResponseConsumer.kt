/*
 * Success hook for login Singles: passes each LoginResponse to ApiManager, then marks the login
 * succeeded in LoginGate.
 */
package com.torsano.login

import com.dramezo.api.dto.LoginResponse
import com.torsano.ApiManager
import com.torsano.util.LoginGate
import io.reactivex.functions.Consumer

internal object LoginResponseConsumer : Consumer<LoginResponse> {
    override fun accept(response: LoginResponse) {
        ApiManager.onLoginResponse(response)
        LoginGate.markLoginSucceeded()
    }
}
