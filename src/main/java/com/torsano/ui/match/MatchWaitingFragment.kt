/*
 * Drives the waiting screen shown while a match is pending. It inflates a data-bound layout and
 * binds it to the host MatchScreen's MatchViewModel and an optional DecorationProvider, then
 * reacts to the view model's state streams. onActivityCreated runs setup in a fixed order: click
 * listeners, the bottom-sliding assessment popup, the Rx observers, and the rating prompt when an
 * assessTarget exists. A rating tap goes through sendRating, which posts the rating, logs it, sets
 * assessed and plays a result animation that ends by hiding the popup. onDestroyView drops the
 * binding and popup, so later callbacks return early through their null checks.
 */
package com.torsano.ui.match

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dramezo.api.dto.RatingRequest
import com.dramezo.api.service.MatchObservables
import com.torsano.ChatState
import com.torsano.analytics.Analytics
import com.torsano.analytics.EventAction
import com.torsano.analytics.EventCategory
import com.torsano.analytics.parameter.MatchEvaluationResult
import com.torsano.analytics.parameter.MatchGenderParameter
import com.torsano.analytics.parameter.MatchStop
import com.torsano.analytics.parameter.OnTimeParameter
import com.torsano.analytics.parameter.UserGenderParameter
import com.torsano.animation.addCallbacks
import com.torsano.animation.playTogether
import com.torsano.animation.toCompletable
import com.torsano.android.R
import com.torsano.databinding.ChatWaitingBinding
import com.torsano.base.FragmentLifecycle
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.login.LoginManager2
import com.torsano.repository.AttractedUserRepository
import com.torsano.util.DecorationProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

class MatchWaitingFragment : MatchBaseFragment() {

    companion object {
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; helpers read it through a null-safe call,
     * so they do nothing once the view is gone.
     */
    private var binding: ChatWaitingBinding? = null

    // Assessment Popup
    private var assessPopup: BottomSlideTransition? = null

    /**
     * Wall-clock millis when the assessment popup finished sliding in, and 0 if it never did;
     * every MATCH_EVALUATION event sends it through OnTimeParameter.
     */
    private var startTime: Long = 0
    /**
     * Becomes true only in sendRating; while false, the back button logs EXIT and the first
     * WAITING state logs NEXT_MATCH.
     */
    private var assessed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned root to the
        // container itself.
        val binding = DataBindingUtil.inflate<ChatWaitingBinding>(inflater, R.layout.fragment_chat_waiting, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // MatchScreen is fetched with requireHost, while the decoration provider is optional: with
        // no such host, null is bound as the decoration.
        val chatScreen = requireHost(MatchScreen::class.java)
        // Safe to force only because onCreateView has always run before onActivityCreated in the
        // fragment lifecycle.
        val binding = binding!!

        val backgroundHelper = findHost(DecorationProvider::class.java)
                ?.decorationHelper
        binding.decoration = backgroundHelper

        val matchingViewModel = chatScreen.matchState
        binding.matchViewModel = matchingViewModel

        setupClickListeners(binding, matchingViewModel, chatScreen)

        // Must precede showAssessmentPrompt, which returns early while assessPopup is null.
        initAssessPopup(binding)

        observeChatState(matchingViewModel, binding)

        if (matchingViewModel.assessTarget != null) {
            showAssessmentPrompt(matchingViewModel)
        }
    }

    private fun observeChatState(matchingViewModel: MatchViewModel, binding: ChatWaitingBinding) {
        // One DESTROY_VIEW signal shared by the three subscriptions below, so none outlives the
        // binding they touch.
        val destroy = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)

        // 최소 1.5초가 지나고 ready 상태가 되면 수락 강조 문구를 보여줌.
        val shouldShowReady = Observable.combineLatest(
                matchingViewModel.stateObservable,
                matchingViewModel.observeConnecting(),
                BiFunction<ChatState, Boolean, Boolean>
                {
                    // True only while WAITING and not connecting; any other state, or an active
                    // connection, hides the emphasis text.
                    state, isConnecting ->
                    state == ChatState.WAITING && !isConnecting
                })

        // distinctUntilChanged stops repeated true values from restarting the wait. switchMap
        // disposes a pending wait or fade when the value flips to false, so hiding wins. Example:
        // true at 0 ms and ready at 400 ms fades in at 1500 ms, but a false at 1000 ms cancels
        // that and sets both views GONE.
        shouldShowReady
                .distinctUntilChanged()
                .switchMap {
                    if (it) {
                        val showAtLeast = Completable.timer(1500, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
                        val show = matchingViewModel.observeMatchReady()
                                .filter { it }
                                .firstElement()
                                .ignoreElement()
                        // 둘 중 더 오래 걸리는 쪽을 대기
                        val awaitShowAtLeast = Completable.mergeArray(showAtLeast, show)

                        // Visibility is switched on in onStart, so the views appear at alpha 0 and
                        // fade to 1 over 200 ms instead of popping in.
                        val animShow = playTogether(200,
                                ObjectAnimator.ofFloat(binding.emphasizeAcceptText, View.ALPHA, 0F, 1F),
                                ObjectAnimator.ofFloat(binding.emphasizeAcceptTip, View.ALPHA, 0F, 1F))
                                .addCallbacks(onStart = {
                                    binding.emphasizeAcceptText.visibility = View.VISIBLE
                                    binding.emphasizeAcceptTip.visibility = View.VISIBLE
                                })
                                .toCompletable(false)

                        awaitShowAtLeast.andThen(animShow)
                                .toObservable<Any>()
                    } else {
                        Completable
                                .fromAction {
                                    binding.emphasizeAcceptText.visibility = View.GONE
                                    binding.emphasizeAcceptTip.visibility = View.GONE
                                }
                                .toObservable<Any>()
                    }
                }
                .takeUntil(destroy)
                .subscribe({ },
                        { })

        // ready 상태가 되면 멘트도 acceptByPeer 로 변경
        matchingViewModel.observeMatchReady()
                .distinctUntilChanged()
                .takeUntil(destroy)
                .subscribe { ready ->
                    if (ready) {
                        // The two string arguments fill the format placeholders of the
                        // peer-accepted message.
                        binding.emphasizeAcceptText.text = getString(R.string.match_waiting_peer_accepted, "\uD83D\uDC46", "\uD83C\uDFC4")
                    } else {
                        // Restores the default prompt when readiness drops, so a later ready again
                        // swaps the text.
                        binding.emphasizeAcceptText.setText(R.string.match_waiting_emphasize_accept)
                    }
                }

        // 평가하지 않은 채 대기 상태가 되면 NEXT_MATCH 텔레메트리를 보냄
        matchingViewModel
                .stateObservable
                // 처음으로 waiting 되는 시점에 (that after match)
                .filter { it == ChatState.WAITING && !assessed }
                .take(1)
                .takeUntil(destroy)
                .subscribe {
                    // Sent at most once per view, and only if no rating was made before the first
                    // WAITING state.
                    Analytics.logEvent(EventCategory.MATCH_EVALUATION,
                            EventAction.POPUP,
                            MatchEvaluationResult.NEXT_MATCH,
                            OnTimeParameter(startTime))
                }


    }

    private fun initAssessPopup(binding: ChatWaitingBinding) {
        // The popup slides emphasizeLayout; showWithAnimation and hideWithAnimation return
        // Completables that callers chain.
        assessPopup = BottomSlideTransition(binding.emphasizeLayout)
    }

    private fun setupClickListeners(binding: ChatWaitingBinding, matchingViewModel: MatchViewModel, chatScreen: MatchScreen) {
        binding.backButton.setOnClickListener {
            // The category depends on the state at tap time: FINDING maps to MATCH_FINDING and
            // every other state to MATCH_CONNECTING.
            Analytics.logEvent(
                    if (matchingViewModel.state == ChatState.FINDING) {
                        EventCategory.MATCH_FINDING
                    } else {
                        EventCategory.MATCH_CONNECTING
                    },
                    EventAction.MATCH_STOP,
                    MatchStop.BUTTON
            )

            // 아직 assess 를 해야한다면.
            if (!assessed) {
                Analytics.logEvent(
                        EventCategory.MATCH_EVALUATION,
                        EventAction.POPUP,
                        MatchEvaluationResult.EXIT,
                        OnTimeParameter(startTime))
            }
            // Runs after both analytics calls, so the events see the state before the screen
            // refreshes.
            chatScreen.refresh()
        }

        binding.skipButton.setOnClickListener {
            val instance = matchingViewModel.matchInstance

            // listOfNotNull drops whichever gender is unknown, and the spread passes what remains
            // as varargs, so zero, one or two parameters may be sent.
            Analytics.logEvent(EventCategory.MATCH_CONNECTING, EventAction.MATCH_ACCEPT, *listOfNotNull(
                    LoginManager2.userProfileInfo?.gender?.let { UserGenderParameter(it) },
                    instance?.peerBroker?.peerProfile?.gender?.let { MatchGenderParameter(it) }
            ).toTypedArray())
            // When there is no match instance, only the event, the accept message and the
            // history record take effect.
            instance?.acceptedByMe = true
            chatScreen.sendMatchAccepted()
            chatScreen.recordMatchHistory()

            // Reset timer
            matchingViewModel.waitingTooLong = false
            // waitingTooLong turns true 10000 ms after the tap unless stateObservable first emits
            // a non-WAITING state, which ends the timer without emitting.
            Observable.timer(10000L, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
                    .takeUntil(
                            matchingViewModel.stateObservable.filter { it != ChatState.WAITING })
                    .subscribe {
                        matchingViewModel.waitingTooLong = true
                    }
        }

        // Both buttons share sendRating and differ only by the MatchAssessResult passed.
        binding.assessGoodButton.setOnClickListener { sendRating(chatScreen, MatchAssessResult.GOOD) }
        binding.assessBadButton.setOnClickListener { sendRating(chatScreen, MatchAssessResult.BAD) }
    }

    override fun onDestroyView() {
        // Nulled before super so streams still completing during teardown hit the early returns.
        assessPopup = null
        binding = null
        super.onDestroyView()
    }

    private fun showAssessmentPrompt(matchViewModel: MatchViewModel) {
        val binding = binding ?: return
        val assessPopup = assessPopup ?: return

        // 재오픈에 대한 셋팅
        binding.assessResultText.visibility = View.GONE
        // showResultAnimation fades this text to 0 and shows the result text, so a reopened prompt
        // must undo both.
        binding.assessDescText.alpha = 1F

        // Re-enables what an earlier showResultAnimation disabled, including clickability of the
        // chosen button.
        MatchAssessResult.values().forEach {
            getResultButton(it)?.run {
                isEnabled = true
                isClickable = true
            }
            getResultLabel(it)?.isEnabled = true
        }

        val show = assessPopup.showWithAnimation()

        // destroy 되거나 matchState 가 waiting 이 되면 중지
        val stop = Observable.ambArray(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW),
                matchViewModel.stateObservable.filter { it == ChatState.WAITING })
        show.takeUntil(stop).subscribe(
                {
                    // 평가 시작 시간 기록
                    startTime = System.currentTimeMillis()
                },
                {
                })
    }

    private fun showResultAnimation(result: MatchAssessResult) {
        val binding = binding ?: return
        val assessPopup = assessPopup ?: return

        val resultButton = getResultButton(result) ?: return

        // The chosen result's displayName is inserted into the result format string.
        val displayName = resultButton.resources.getString(R.string.match_assess_result, result.displayName)

        // 선택한 것 말고 두버튼 무력화
        MatchAssessResult.values().filter { it != result }.forEach {
            getResultButton(it)?.run {
                isEnabled = false
            }
            getResultLabel(it)?.run {
                isEnabled = false
            }
        }
        // The chosen button stays enabled for display but ignores taps, so a second rating cannot
        // be sent from it.
        resultButton.isClickable = false

        binding.assessResultText.text = displayName

        val buttonAnimation = AnimatorSet().apply {
            playSequentially(
                    playTogether(200,
                            ObjectAnimator.ofFloat(resultButton, View.SCALE_X, 1f, 1.2f),
                            ObjectAnimator.ofFloat(resultButton, View.SCALE_Y, 1f, 1.2f)),
                    playTogether(200,
                            ObjectAnimator.ofFloat(resultButton, View.SCALE_X, 1.2f, 1f),
                            ObjectAnimator.ofFloat(resultButton, View.SCALE_Y, 1.2f, 1f))
            )
        }
        val wPromptAnimation = ObjectAnimator.ofFloat(binding.assessDescText, View.ALPHA, 1f, 0f).apply { duration = 400 }
        val wResultAnimation = AnimatorSet().apply {
            playSequentially(
                    playTogether(200,
                            ObjectAnimator.ofFloat(binding.assessResultText, View.SCALE_X, 1f, 1.2f),
                            ObjectAnimator.ofFloat(binding.assessResultText, View.SCALE_Y, 1f, 1.2f)),
                    playTogether(200,
                            ObjectAnimator.ofFloat(binding.assessResultText, View.SCALE_X, 1.2f, 1f),
                            ObjectAnimator.ofFloat(binding.assessResultText, View.SCALE_Y, 1.2f, 1f))
            )
        }
        val rResultAnimation = ObjectAnimator.ofFloat(binding.assessResultText, View.ALPHA, 0f, 1f).apply { duration = 400 }

        // The four animators start together: button and result text each pulse to 1.2x and back in
        // 200+200 ms while the prompt fades out and the result fades in over 400 ms. The result
        // then holds for 2000 ms before the popup hides.
        val show = playTogether(buttonAnimation, wPromptAnimation, wResultAnimation, rResultAnimation)
                .addCallbacks(onStart = {
                    binding.assessResultText.visibility = View.VISIBLE
                })
                .toCompletable(true)
                .andThen(Completable.timer(2000, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler()))
                .andThen(assessPopup.hideWithAnimation())


        // Tied to DESTROY_VIEW because the animators and the hide touch views from the binding.
        show.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe(
                        { },
                        { }
                )

    }

    /**
     * Exhaustive over GOOD and BAD; yields null once the binding is cleared.
     */
    private fun getResultButton(result: MatchAssessResult): View? {
        return when (result) {
            MatchAssessResult.GOOD -> binding?.assessGoodButton
            MatchAssessResult.BAD -> binding?.assessBadButton
        }
    }

    private fun getResultLabel(result: MatchAssessResult): View? {
        return when (result) {
            MatchAssessResult.GOOD -> binding?.assessGoodText
            MatchAssessResult.BAD -> binding?.assessBadText
        }
    }

    private fun sendRating(chatScreen: MatchScreen, result: MatchAssessResult) {
        val matchViewModel = chatScreen.matchState
        val assessTarget = matchViewModel.assessTarget
        // Without a target, no rating request goes out, but the telemetry, the assessed flag and
        // the result animation still happen.
        if (assessTarget != null) {
            val ratingRequest = RatingRequest(assessTarget.matchId, result.requestValue)
            MatchObservables.sendRatingAfterMatch(ratingRequest)
                    .subscribe({ AttractedUserRepository.refreshAttractedUsers() }, { })
        }

        // 텔레메트리 전송
        Analytics.logEvent(EventCategory.MATCH_EVALUATION,
                EventAction.POPUP,
                when (result.requestValue.lowercase()) {
                    // The lowercased requestValue is compared with BAD's value; any other value is
                    // logged as GOOD.
                    MatchEvaluationResult.BAD.value -> MatchEvaluationResult.BAD
                    else -> MatchEvaluationResult.GOOD
                },
                OnTimeParameter(startTime)
        )

        // Set before the animation starts, so the EXIT and NEXT_MATCH paths already see the match
        // as rated.
        assessed = true
        showResultAnimation(result)
    }
}
