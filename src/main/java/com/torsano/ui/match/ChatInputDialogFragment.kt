/*
 * Hosts a full-screen chat input dialog that passes submitted text to `listener`, reports whether
 * the input is empty, and forwards touches the dialog content does not handle to `backView`. The
 * dialog's `onCreate` pushes its view holder into `viewHolderSubject`, and `onDetach` pushes
 * empty. `observeTop` feeds that subject through `TopPositionMapper`, so the input's top position
 * is followed only while a dialog exists. `backView` must be assigned before the first forwarded
 * touch.
 */
package com.torsano.ui.match

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.torsano.android.R
import com.torsano.base.LifecycleDialogFragment
import com.torsano.base.optional.Optional
import com.torsano.util.CoordinateTransformer
import com.torsano.widget.ChatInputView
import com.torsano.widget.KeyPreImeEditText
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.LazyThreadSafetyMode

class ChatInputDialogFragment : LifecycleDialogFragment() {
    lateinit var backView: View
    var listener: Listener? = null
    /**
     * BehaviorSubject replays the latest holder, so subscribers of `observeTop` get the current
     * dialog whether they subscribe before or after it is created.
     */
    private val viewHolderSubject = BehaviorSubject.createDefault(Optional.empty<ChatInputViewHolder>())
    private val typingSubject = BehaviorSubject.createDefault(false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = ChatInputDialog(activity!!)

    override fun onDetach() {
        // Emitting empty makes `switchMap` dispose the current top stream, which removes its
        // layout listener from the input view.
        viewHolderSubject.onNext(Optional.empty())
        super.onDetach()
    }

    /**
     * `switchMap` drops the previous top stream whenever a new holder arrives; an empty holder
     * maps to an empty stream.
     */
    fun observeTop(targetView: View): Observable<Int> = viewHolderSubject.switchMap(TopPositionMapper(targetView))

    /**
     * Repeats are filtered out, so typing "a" then "ab" emits true only once.
     */
    fun observeTyping(): Observable<Boolean> = typingSubject.distinctUntilChanged()

    private inner class ChatInputDialog(context: Context) : Dialog(context, R.style.Theme_Nunu_Dialog_ChatInputMessage) {
        private lateinit var viewHolder: ChatInputViewHolder
        // Deferred because neither `viewHolder` nor `backView` is set at construction; it is built
        // on the first forwarded touch and reused afterwards.
        private val transformerLazy = lazy {
            CoordinateTransformer(viewHolder.rootView, backView)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_chat_input_message)
            // A full-screen window lets the dialog receive touches outside the input so they can
            // be forwarded.
            window!!.attributes = window!!.attributes!!.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            viewHolder = ChatInputViewHolder(findViewById<View>(R.id.root)!!)
            val chatInputView = viewHolder.chatInputView
            viewHolderSubject.onNext(Optional.of(viewHolder))

            chatInputView.setOnSendButtonClickListener {
                listener?.onTextSubmit(chatInputView.text.toString().trim())
            }
            // Stays disabled until the text watcher sees non-whitespace text.
            chatInputView.setSendButtonEnabled(false)
            chatInputView.setOnInputKeyListener { _, keyCode, event ->
                return@setOnInputKeyListener when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        // Submits only on key up, so one press submits once; returning true for
                        // both actions marks Enter as handled.
                        if (event.action == KeyEvent.ACTION_UP) {
                            listener?.onTextSubmit(chatInputView.text.toString().trim())
                        }
                        true
                    }
                    KeyEvent.KEYCODE_MENU -> {
                        // Returning false leaves the menu key to default handling after
                        // dismissing.
                        dismiss()
                        false
                    }
                    else -> false
                }
            }
            chatInputView.setOnInputKeyPreImeListener(object : KeyPreImeEditText.OnKeyPreImeListener {
                override fun handleKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
                    // Dismisses on back key up and returns false, so the event continues through
                    // normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            dismiss()
                        }
                    }
                    return false
                }
            })
            chatInputView.addInputTextWatcher(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Typing counts any character, while the send button needs non-whitespace: "
                    // " reports typing true but leaves send disabled.
                    typingSubject.onNext(s.isNotEmpty())
                    val hasText = TextUtils.getTrimmedLength(s) > 0
                    chatInputView.setSendButtonEnabled(hasText)
                }
            })
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // forward motion event to the back view if the event was not handled by the dialog content
            if (!viewHolder.rootView.dispatchTouchEvent(event)) {
                // The event is copied because `setLocation` would otherwise change the dialog's
                // own event; the copy is recycled after dispatch.
                val forwardEvent = MotionEvent.obtain(event)
                // Coordinates are converted from the dialog root's space by the transformer built
                // from `viewHolder.rootView` and `backView`.
                forwardEvent.setLocation(transformerLazy.value.relativeX(forwardEvent.x), transformerLazy.value.relativeYFloat(forwardEvent.y))
                backView.dispatchTouchEvent(forwardEvent)
                forwardEvent.recycle()
            }
            // Always true, so the dialog consumes every touch itself.
            return true
        }
    }

    internal class ChatInputViewHolder(val rootView: View) {
        /**
         * Looked up on first access without synchronization, so it is meant for single-thread use.
         */
        val chatInputView: ChatInputView by lazy(LazyThreadSafetyMode.NONE) { rootView.findViewById<View>(R.id.chat_input) as ChatInputView }
    }

    interface Listener {
        fun onTextSubmit(text: String)
    }
}
