/*
 * Drives a TextChatListView for one chat. Construction sets the view up and re-captures its height
 * whenever layoutComplete emits. After that, callers pass in recognition results, prebuilt
 * messages, peer text and typing events, and each becomes a call on the view.
 */
package com.torsano.ui.match

import com.torsano.base.view.layoutComplete
import com.torsano.login.LoginManager2
import com.torsano.ui.match.typing.MatchInfo
import com.torsano.ui.match.typing.TypingInfo
import com.torsano.util.Logger
import com.torsano.widget.TextChatListView
import io.reactivex.Observable

class TextChatPresenter(private val textChatListView: TextChatListView, destroyViewSignal: Observable<*>) {
    init {
        textChatListView.setMyProfileImage(LoginManager2.userProfileInfo)
        textChatListView.setLifecycleLimiter(destroyViewSignal)
        textChatListView.layoutComplete().subscribe {
            textChatListView.captureHeight()
        }
    }

    fun addRecognitionMessage(myRecognition: String?, peerHResult: String?) {
        // An empty own result drops the call, but null passes through, so a message carrying only
        // the peer's text can still be added.
        if (myRecognition != null && myRecognition.isEmpty()) {
            return
        }
        textChatListView.setPeerRecognizing(false)

        var peerResult: String? = peerHResult
        // Equal texts are shown once: ("hi", "hi") yields ChatMessage("hi", null, 2). Two nulls
        // also count as equal.
        if (myRecognition == peerHResult) {
            peerResult = null
        }

        val recognitionRecord = TextChatListView.ChatMessage(myRecognition, peerResult, 2)
        textChatListView.addMessage(recognitionRecord)
    }

    fun addItem(item: TextChatListView.ChatMessage) {
        textChatListView.addMessage(item)
    }

    fun updatePeerRecognitionText(text: String) {
        textChatListView.setPeerRecognitionText(text)
    }

    /**
     * Returns true only for TypingInfo, which toggles the peer indicator; any other event is left
     * for the caller to handle.
     */
    fun handleEvent(event: MatchInfo): Boolean {
        if (event is TypingInfo) {
            Logger.logVerbose("TXTCHTPRSNTR", "TypingInfo Received")
            textChatListView.setPeerRecognizing(event.typing)
            return true
        }

        return false
    }
}
