/*
 * Holds the observable UI state of a matching screen as delegated properties backed by RxJava
 * subjects and streams. The hub is matchInstanceSubject: the connecting, blind, profile-blur and
 * match-ready flags each switchMap onto the current MatchState's streams. Setting a new match
 * instance therefore drops the previous match's subscriptions, and an empty Optional falls back to
 * a constant default. Other flags come from app-wide sources such as the logged-in profile, gem
 * count, message badge count and attracted-user status. Streams handed to delegates end with
 * takeUntil(clearSignal), so they stop once clearSignal emits.
 */
package com.torsano.ui.match

import com.dramezo.api.event.broker.MatchInfoEvent
import com.dramezo.api.event.broker.PeerProfile
import com.torsano.ChatState
import com.torsano.base.delegates.BooleanDelegateProvider
import com.torsano.base.delegates.ObservableDelegates
import com.torsano.base.delegates.ResultValueDelegateProvider
import com.torsano.base.delegates.ValueDelegateProvider
import com.torsano.base.delegates.observableDelegate
import com.torsano.base.delegates.resultDelegate
import com.torsano.base.delegates.subjectDelegate
import com.torsano.base.fragment.BaseViewModel
import com.torsano.base.optional.Optional
import com.torsano.base.thread.AppSchedulers
import com.torsano.login.LoginManager2
import com.torsano.model.UserProfileInfo
import com.torsano.repository.AttractedUserRepository
import com.torsano.repository.GemCountCache
import com.torsano.ui.Gender
import com.torsano.util.BadgeManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class MatchViewModel(clearSignal: Observable<*>) : BaseViewModel() {
    /**
     * Each subject is seeded with a default so that every combineLatest built on it can emit
     * without waiting for a first write.
     */
    private val stateSubject = BehaviorSubject.createDefault(ChatState.INIT)
    private val matchInstanceSubject = BehaviorSubject.createDefault(Optional.empty<MatchState>())
    private val waitingProgressSubject = BehaviorSubject.createDefault(0f)
    private val waitingTooLongSubject = BehaviorSubject.createDefault(false)
    private val selectedGenderSubject = BehaviorSubject.createDefault(Optional.empty<Gender>())

    /**
     * Exposes the subject as a plain Observable, so the public type offers no onNext.
     */
    val stateObservable get() = stateSubject as Observable<ChatState>
    val selectedGenderObservable get() = selectedGenderSubject as Observable<Optional<Gender>>

    /**
     * Backed by matchInstanceSubject, which every switchMap-based stream below reads, so this
     * property selects which match's streams drive the UI.
     */
    var matchInstance by resultDelegate(28, matchInstanceSubject as BehaviorSubject<Optional<MatchState?>>)
    val user by ResultValueDelegateProvider<UserProfileInfo?>(
        49,
        null,
        (LoginManager2.observeUserProfileInfo() as Observable<Optional<UserProfileInfo?>>)
            .observeOn(AppSchedulers.mainScheduler())
            .takeUntil(clearSignal)
    )
    var state by observableDelegate(47, stateSubject)
    var peerProfile by ObservableDelegates.valueProperty<PeerProfile?>(37)
    var assessTarget by ObservableDelegates.valueProperty<MatchInfoEvent?>(4)
    /**
     * observeConnecting builds a new chain on each call, so this property and skipButtonVisible
     * subscribe to the match streams separately.
     */
    val connecting by BooleanDelegateProvider(9, false, observeConnecting().takeUntil(clearSignal))
    var waitingProgress by observableDelegate(55, waitingProgressSubject)

    /**
     * Starts true until combineLatest emits. Example: state WAITING, connecting true and
     * waitingTooLong false gives false; flipping waitingTooLong to true gives true; any state
     * other than WAITING gives false.
     */
    val skipButtonVisible by ValueDelegateProvider(
        46,
        true,
        Observable.combineLatest(
            stateObservable,
            observeConnecting(),
            waitingTooLongSubject,
            SkipVisibilityCombiner()
        ).takeUntil(clearSignal)
    )

    /**
     * True only when the peer has a non-empty image URL, the logged-in user has no profile image
     * and the two are not friends. Example: URL present, hasProfileImage false, FriendState
     * NOT_FRIEND gives true; becoming FRIEND gives false.
     */
    val profileImageBlurred by ValueDelegateProvider(
        38,
        true,
        Observable.combineLatest(
            matchInstanceSubject.map(ProfileImageMapper),
            LoginManager2.observeUserProfileInfo().map(ProfileFlagMapper),
            matchInstanceSubject.switchMap(FriendStateMapper).map(FriendPredicate),
            ProfileReadyCombiner()
        ).observeOn(AppSchedulers.mainScheduler()).takeUntil(clearSignal)
    )

    var selectedGender by resultDelegate(43, selectedGenderSubject as BehaviorSubject<Optional<Gender?>>)

    /**
     * Shows 0 until the gem cache emits its first count.
     */
    val gemAmount by ValueDelegateProvider(
        16,
        0L,
        GemCountCache.observeGemCount().takeUntil(clearSignal)
    )

    var genderFilterPopupVisible by ObservableDelegates.valueProperty(18, false)

    val hasNewMessages by ValueDelegateProvider(
        21,
        false,
        BadgeManager.observeCount("PREFS_BADGE_COUNT_MESSAGES").map(BadgeCountNonZero)
            .takeUntil(clearSignal)
    )
    val hasNewAttractedUser by ValueDelegateProvider(
        20,
        false,
        AttractedUserRepository.observeHasNew().takeUntil(clearSignal)
    )

    var showWelcomeMessage by ObservableDelegates.valueProperty(45, true)

    var onboardingPlaying by ObservableDelegates.valueProperty(35, false)

    val peerBlind by ValueDelegateProvider(
        36,
        false,
        observePeerBlind().takeUntil(clearSignal)
    )

    val meBlind by ValueDelegateProvider(
        30,
        false,
        observeMeBlind().takeUntil(clearSignal)
    )

    /**
     * Writes go to waitingTooLongSubject, which is the third input of skipButtonVisible.
     */
    var waitingTooLong by subjectDelegate(waitingTooLongSubject)

    /**
     * These three are plain fields with no subject behind them, so changing them notifies no
     * observer.
     */
    var currentIndex = -1
    var lastStatus: String? = null
    var retryCount = 0

    fun observePeerBlind(): Observable<Boolean> {
        return matchInstanceSubject
            .switchMap(NotDetectedMapper)
    }

    /**
     * Maps the current match to a stream of whether the peer's face result is NOT_DETECTED. With
     * no match it emits false once. The Optional wrap-and-unwrap yields either the mapped stream
     * or that fallback.
     */
    private object NotDetectedMapper : io.reactivex.functions.Function<Optional<MatchState>, Observable<Boolean>> {
        override fun apply(matchInstance: Optional<MatchState>): Observable<Boolean> {
            return (matchInstance.orElseNull()?.let { instance ->
                Optional.of(instance.peerFaceDetectionStream.map { it == PeerFaceDetectionResult.NOT_DETECTED })
            } ?: Optional.empty()).orElseNull() ?: Observable.just(false)
        }
    }

    fun observeMeBlind(): Observable<Boolean> {
        return matchInstanceSubject
            .switchMap(FaceDetectedMapper)
    }

    /**
     * Pairs the peer's face-detection result with whether my face is detected, falling back to a
     * single false when there is no match.
     */
    private object FaceDetectedMapper : io.reactivex.functions.Function<Optional<MatchState>, Observable<Boolean>> {
        override fun apply(matchInstance: Optional<MatchState>): Observable<Boolean> {
            return (matchInstance.orElseNull()?.let { instance ->
                Optional.of(
                    Observable.combineLatest(
                        instance.peerFaceDetectionStream,
                        instance.myFaceDetectedStream,
                        FaceDetectionCombiner()
                    )
                )
            } ?: Optional.empty()).orElseNull() ?: Observable.just(false)
        }

        private class FaceDetectionCombiner :
            io.reactivex.functions.BiFunction<PeerFaceDetectionResult, Boolean, Boolean> {
            /**
             * Example: peer FORCE_DETECTED and me false gives true; peer DETECTED and me true
             * gives false; peer NOT_DETECTED always gives false.
             */
            override fun apply(peer: PeerFaceDetectionResult, me: Boolean): Boolean {
                return (peer == PeerFaceDetectionResult.DETECTED ||
                    peer == PeerFaceDetectionResult.FORCE_DETECTED) && !me
            }
        }
    }

    fun observeConnecting(): Observable<Boolean> {
        return matchInstanceSubject
            .switchMap(PeerFlagsMapper)
    }

    private object PeerFlagsMapper : io.reactivex.functions.Function<Optional<MatchState>, Observable<Boolean>> {
        override fun apply(matchInstance: Optional<MatchState>): Observable<Boolean> {
            return matchInstance.orElseNull()?.let { instance ->
                Observable.combineLatest(
                    instance.acceptedByMeStream,
                    instance.acceptedByPeerStream,
                    instance.iceConnectedStream,
                    PeerFlagsCombiner()
                )
            } ?: Observable.just(false)
        }

        /**
         * combineLatest passes arguments by position: acceptedByMe, acceptedByPeer, iceConnected,
         * whatever the parameter names.
         */
        private class PeerFlagsCombiner : io.reactivex.functions.Function3<Boolean, Boolean, Boolean, Boolean> {
            override fun apply(acceptEnabled: Boolean, peerStarted: Boolean, iceConnected: Boolean): Boolean {
                // Example: (true, true, false) gives true because ICE is still pending; (true,
                // true, true) gives false; any call with the first argument false gives false.
                return acceptEnabled && (!peerStarted || !iceConnected)
            }
        }
    }

    /**
     * Mirrors the current match's acceptedByPeerStream, or a single false with no match. No
     * clearSignal is applied here, so the subscriber owns disposal.
     */
    fun observeMatchReady(): Observable<Boolean> {
        return matchInstanceSubject
            .switchMap(PeerFlagMapper)
    }

    private object PeerFlagMapper : io.reactivex.functions.Function<Optional<MatchState>, Observable<Boolean>> {
        override fun apply(matchInstance: Optional<MatchState>): Observable<Boolean> {
            return matchInstance.orElseNull()?.acceptedByPeerStream ?: Observable.just(false)
        }
    }

    /**
     * False when there is no match, no peer broker or profile, or a null or empty image URL.
     */
    private object ProfileImageMapper : io.reactivex.functions.Function<Optional<MatchState>, Boolean> {
        override fun apply(matchInstance: Optional<MatchState>): Boolean {
            return (matchInstance.orElseNull()?.let { instance ->
                val peerImageUrl = instance.peerBroker
                    ?.peerProfile
                    ?.profileImageUrl
                Optional.of(peerImageUrl != null && peerImageUrl.isNotEmpty())
            } ?: Optional.empty()).orElse(false)
        }
    }

    /**
     * False when the Optional is empty, otherwise the user's hasProfileImage result.
     */
    private object ProfileFlagMapper : io.reactivex.functions.Function<Optional<UserProfileInfo>, Boolean> {
        override fun apply(user: Optional<UserProfileInfo>): Boolean {
            return (user.orElseNull()?.let { instance ->
                Optional.of(instance.hasProfileImage())
            } ?: Optional.empty()).orElse(false)
        }
    }

    /**
     * Parameters in combineLatest order: peer image URL present, user has an image, peers are
     * friends.
     */
    private class ProfileReadyCombiner : io.reactivex.functions.Function3<Boolean, Boolean, Boolean, Boolean> {
        override fun apply(imageExists: Boolean, hasImage: Boolean, isFriend: Boolean): Boolean {
            return imageExists && !hasImage && !isFriend
        }
    }

    private class SkipVisibilityCombiner : io.reactivex.functions.Function3<ChatState, Boolean, Boolean, Boolean> {
        override fun apply(state: ChatState, connecting: Boolean, waitingTooLong: Boolean): Boolean {
            return if (state == ChatState.WAITING) !connecting || waitingTooLong else false
        }
    }

    /**
     * With no match it emits NOT_FRIEND once, so the profileImageBlurred combineLatest still
     * receives its third input.
     */
    private object FriendStateMapper :
        io.reactivex.functions.Function<Optional<MatchState>, Observable<FriendState>> {
        override fun apply(matchInstance: Optional<MatchState>): Observable<FriendState> {
            return (matchInstance.orElseNull()?.let { instance ->
                Optional.of(instance.friendStateStream)
            } ?: Optional.empty()).orElse(Observable.just(FriendState.NOT_FRIEND))
        }
    }

    private object FriendPredicate : io.reactivex.functions.Function<FriendState, Boolean> {
        override fun apply(value: FriendState): Boolean {
            return value == FriendState.FRIEND
        }
    }

    /**
     * Only a count of exactly zero gives false; any other value, negative included, gives true.
     */
    private object BadgeCountNonZero : io.reactivex.functions.Function<Int, Boolean> {
        override fun apply(value: Int): Boolean {
            return value != 0
        }
    }
}
