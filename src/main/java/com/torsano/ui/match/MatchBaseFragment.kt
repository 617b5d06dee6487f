/*
 * Base for match-screen fragments: getStateHolder returns a private presenter field, and the
 * volume key, JSON message and match event hooks all return false unless a subclass overrides
 * them.
 */
package com.torsano.ui.match

import com.fasterxml.jackson.databind.JsonNode
import com.torsano.base.LifecycleFragment
import com.torsano.ui.match.typing.MatchInfo

open class MatchBaseFragment : LifecycleFragment() {

    private var viewModel: TextChatPresenter? = null

    open fun getStateHolder(): TextChatPresenter? {
        return viewModel
    }

    open fun onVolumeKey(keyCode: Int): Boolean {
        return false
    }

    open fun onJsonMessage(type: String, json: JsonNode): Boolean {
        return false
    }

    open fun onMatchEvent(event: MatchInfo): Boolean {
        return false
    }
}
