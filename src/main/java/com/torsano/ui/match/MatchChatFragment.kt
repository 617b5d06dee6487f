/*
 * Shows the chat side of an active match inside a MatchScreen host. It inflates a data-bound
 * layout and hands its views to a TextChatPresenter and a MatchDetailsTransition. It wires buttons
 * to report, reconnect, stop, befriend and skip. Host streams end on the DESTROY_VIEW signal, and
 * friend requests end when the match state leaves CHAT. Pressing next within HOLDING_DELTA_MS of
 * creation shows a countdown instead of loading. onDestroyView drops the view-bound helpers, so
 * later events and back handling fall through to false.
 */
package com.torsano.ui.match

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dramezo.api.dto.InMatchFriendRequest
import com.dramezo.api.service.MatchObservables
import com.torsano.ApiManager
import com.torsano.ChatState
import com.torsano.PeerConnectionInfoView
import com.torsano.analytics.EventAction
import com.torsano.analytics.EventCategory
import com.torsano.analytics.Analytics
import com.torsano.analytics.parameter.MatchStop
import com.torsano.android.R
import com.torsano.databinding.FragmentChatMatchBinding
import com.torsano.base.FragmentLifecycle
import com.torsano.base.rx.RxTransformers.CompletableTransformers
import com.torsano.base.rx.takeUntil
import com.torsano.base.removeFromParent
import com.torsano.base.thread.AppSchedulers
import com.torsano.ui.match.typing.MatchInfo
import com.torsano.util.ToastUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MatchChatFragment : MatchBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    private var binding: FragmentChatMatchBinding? = null
    private var peerInfoView: PeerConnectionInfoView? = null
    /**
     * Set only in onCreate, so the hold period is measured from fragment creation and does not
     * restart when the view is rebuilt.
     */
    private var startTime: Long = 0

    /**
     * Created in onActivityCreated; also drives isLifecycleEnabled through tryHideFriend.
     */
    private var profilePanel: MatchDetailsTransition? = null

    /**
     * Disposed before each new countdown, so repeated next presses keep a single ticker running.
     */
    private var holdTicker: Disposable? = null

    private var chatController: TextChatPresenter? = null

    /**
     * Null before onActivityCreated and after onDestroyView.
     */
    override fun getStateHolder(): TextChatPresenter? = chatController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startTime = System.currentTimeMillis()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return DataBindingUtil.inflate<FragmentChatMatchBinding>(inflater, R.layout.fragment_chat_match,
                container, false).also {
            binding = it
        }.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the fragment is not attached to an activity.
        activity!!
        val binding = binding!!
        val parentFragment = requireHost(MatchScreen::class.java)
        val matchState = parentFragment.matchState
        // One DESTROY_VIEW signal is shared by the presenter, the panel and both host streams, so
        // all of them stop together when the view goes.
        val lifecycle = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)
        bindProfileViews(binding, lifecycle)
        binding.viewModel = matchState
        bindListeners(binding, parentFragment, matchState)

        parentFragment.keyboardVisibleStream()
                .takeUntil(lifecycle)
                .subscribe { visible ->
                    binding.chatWeakened = visible
                    // Applies the binding at once rather than on the next frame, so the layout
                    // reacts to the keyboard without lag.
                    binding.executePendingBindings()
                }
        parentFragment.chatVisibleStream()
                .takeUntil(lifecycle)
                .subscribe { muted -> binding.muted = muted }

        parentFragment.showOverlayWithCallback(binding.volumeButton,
                awaitLifecycle(FragmentLifecycle.DESTROY_VIEW), null)
    }

    private fun bindProfileViews(binding: FragmentChatMatchBinding, lifecycle: Observable<*>) {
        chatController = TextChatPresenter(textChatListView = binding.chatMessageList, destroyViewSignal = lifecycle)
        profilePanel = MatchDetailsTransition(
                dimView = binding.profileDetailsDim,
                detailsContainer = binding.profileDetailsContainer,
                profileBar = binding.optionsLayout,
                nextMatchButton = binding.matchButton,
                peerInfoView = binding.peerInfoLayout,
                dividerView = binding.profileDivider,
                addFriendButton = binding.stateIcon,
                friendNewBadgeView = binding.peerBlindOverlay,
                destroyViewSignal = lifecycle)
    }

    private fun bindListeners(binding: FragmentChatMatchBinding, parentFragment: MatchScreen,
                              matchState: MatchViewModel) {
        binding.reportButton.setOnClickListener {
            Analytics.logEvent(EventCategory.MATCHING, EventAction.CLICK_REPORT)
            parentFragment.reportUser()

        }
        binding.reconnectButton.setOnClickListener {
            Analytics.logEvent(EventCategory.MATCHING, EventAction.CLICK_CHAT)
            parentFragment.setupChatList(binding.rootLayout, binding.chatMessageList)
        }
        binding.chatCloseButton.setOnClickListener {
            Analytics.logEvent(EventCategory.MATCHING, EventAction.MATCH_STOP, MatchStop.BUTTON)
            parentFragment.refresh()

        }


        // Only NOT_FRIEND and FRIEND_REQUEST_RECEIVED trigger a request; taps in other states, or
        // with no current match, do nothing.
        binding.stateIcon.setOnClickListener {
            val instance = matchState.matchInstance ?: return@setOnClickListener
            when (instance.friendState) {
                FriendState.NOT_FRIEND -> {
                    Analytics.logEvent(EventCategory.MATCHING, EventAction.FRIEND_REQUEST)
                    sendFriendRequest(matchState, instance)
                }
                FriendState.FRIEND_REQUEST_RECEIVED -> {
                    Analytics.logEvent(EventCategory.MATCHING, EventAction.FRIEND_ACCEPT)
                    confirmFriendRequest(matchState, instance)
                }
                else -> {
                }
            }
        }

        binding.matchButton.setOnClickListener {
            Analytics.logEvent(EventCategory.MATCHING, EventAction.CLICK_NEXT)
            val elapsed = System.currentTimeMillis() - startTime
            // Example: a press 1200 ms after creation gives 1200 < 5000, so a countdown runs for
            // the remaining 3800 ms; a press at 6000 ms shows loading instead.
            if (elapsed < Companion.HOLDING_DELTA_MS) {
                startHoldCountdown(elapsed)
            } else {
                parentFragment.showLoading()
            }

        }

        binding.optionsLayout.setOnClickListener {
            profilePanel?.showFriendIfNeeded()
        }

        binding.cancelButton.setOnClickListener {
            // Forces the peer's face detection result to FORCE_DETECTED.
            matchState.matchInstance?.peerFaceDetection = PeerFaceDetectionResult.FORCE_DETECTED
        }

        val tryHideProfile = View.OnClickListener { _ -> profilePanel?.tryHideFriend() }

        binding.profileDetailsDim.setOnClickListener(tryHideProfile)
        binding.closeProfileDetailsButton.setOnClickListener(tryHideProfile)

        // With face recognition turned off, the peer counts as detected from the start.
        if (!ApiManager.isPeerFaceRecognitionEnabled()) {
            matchState.matchInstance?.peerFaceDetection = PeerFaceDetectionResult.FORCE_DETECTED
        }
    }

    override fun onDestroyView() {
        peerInfoView?.let {
            it.release()
            it.removeFromParent()
            peerInfoView = null
        }
        // With these cleared, onMatchEvent and isLifecycleEnabled return false until the view is
        // rebuilt.
        profilePanel = null
        chatController = null
        binding = null
        super.onDestroyView()
    }

    override fun onMatchEvent(event: MatchInfo): Boolean {
        // Reports whether the presenter consumed the event; false when no view exists.
        return chatController?.handleEvent(event) ?: false
    }

    private fun confirmFriendRequest(matchState: MatchViewModel, instance: MatchState) {
        // Sends nothing without a match id. The request is dropped once the state leaves CHAT,
        // success sets FRIEND, and errors are ignored.
        instance.peerBroker?.matchId?.let { matchId ->
            MatchObservables.requestFriend(InMatchFriendRequest(matchId))
                    .takeUntil(matchState.stateObservable.filter { it != ChatState.CHAT })
                    .subscribe({ instance.friendState = FriendState.FRIEND }, {})
        }
    }


    private fun sendFriendRequest(matchState: MatchViewModel, instance: MatchState) {
        // Sets FRIEND_REQUEST_SENT before the request so the icon changes at once. Success shows a
        // toast and an error reverts the state to NOT_FRIEND; nothing is sent without an activity
        // or a match id.
        activity?.let { activity ->
            instance.peerBroker?.matchId?.let { matchId ->
                instance.friendState = FriendState.FRIEND_REQUEST_SENT
                MatchObservables.requestFriend(InMatchFriendRequest(matchId))
                    .takeUntil(matchState.stateObservable.filter { it != ChatState.CHAT })
                        .subscribe(
                                { ToastUtils.showToastRes(activity, R.string.friend_request_desc_title, 0) },
                                { instance.friendState = FriendState.NOT_FRIEND })
            }
        }
    }

    /**
     * Reading this calls tryHideFriend and yields its result, or false when the panel is gone.
     */
    override val isLifecycleEnabled: Boolean get() = profilePanel?.tryHideFriend() ?: false


    // Shows a countdown until HOLDING_DELTA_MS has passed since the match started
    fun startHoldCountdown(startDeltaMs: Long) {
        // Returns quietly when there is no activity, view, host or match state.
        val activity = activity ?: return
        val binding = binding ?: return
        val parentFragment = findHost(MatchScreen::class.java) ?: return
        val matchState = parentFragment.matchState ?: return
        binding.matching = true
        val resources = activity.resources
        val progress = binding.searchingProgress
        // The bar spans the whole 5000 ms hold while progress is time since creation, so a press
        // at 1200 ms starts it about a quarter full.
        progress.max = HOLDING_DELTA_MS.toInt()

        // Emits once the match state is anything but CHAT, which stops both the timer and the
        // ticker.
        val chatEnd = matchState.stateObservable.filter { state -> state != ChatState.CHAT }
        // The completion callback clears the matching flag after the remaining hold time, for
        // example 3800 ms for a press at 1200 ms. onErrorComplete turns errors into completion, so
        // errors also reach that callback.
        Completable.timer(HOLDING_DELTA_MS - startDeltaMs, TimeUnit.MILLISECONDS,
                AppSchedulers.mainScheduler())
                .compose(CompletableTransformers.takeUntil(chatEnd))
                .onErrorComplete()
                .subscribe({ binding.matching = false }, {})

        // Emits at once so the first frame is drawn without delay, then every 16 ms until the
        // state leaves CHAT, the hold period ends or the view is destroyed.
        holdTicker?.dispose()
        holdTicker = Observable.merge(Observable.just(0),
                Observable.interval(16, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler()))
                .takeUntil(chatEnd)
                .takeUntil(Observable.timer(HOLDING_DELTA_MS - startDeltaMs, TimeUnit.MILLISECONDS,
                        AppSchedulers.mainScheduler()))
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe {
                    val time = System.currentTimeMillis() - startTime
                    // Whole seconds round down: at time 1200 ms, (5000 - 1200) / 1000 gives 3,
                    // which also selects the plural form of the subtext.
                    val sec = ((HOLDING_DELTA_MS - time) / 1000).toInt()
                    progress.progress = time.toInt()
                    binding.searchingText.text = sec.toString()
                    binding.searchingSubtext.text = resources.getQuantityString(R.plurals.block_stop_alert, sec, sec)
                }
    }

    companion object {

        /**
         * Time in ms after creation before the next button loads a new match straight away.
         */
        const val HOLDING_DELTA_MS = 5000L

    }
}
