/*
 * Drives the match home screen. It inflates a data-bound layout and wires its buttons to analytics
 * logging, navigation and the match host. Rx streams keep the gender label, mute flag and profile
 * image in sync, and the streams set up on view creation end when the view is destroyed. The
 * gender filter is a child fragment overlay: showGenderPopup adds it, hideOverlay animates it out,
 * and showOverlay then removes it and clears the field. A lazily created PopupQueue shows a
 * history coach mark, and the EventBus registration in onActivityCreated must stay paired with the
 * unregister in onDestroyView.
 */
package com.torsano.ui.match

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.torsano.ApiManager
import com.torsano.analytics.AdjustEventInfo
import com.torsano.analytics.Analytics
import com.torsano.analytics.EventAction
import com.torsano.analytics.EventCategory
import com.torsano.analytics.parameter.SelectGenderParameter
import com.torsano.android.R
import com.torsano.base.FragmentLifecycle
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.base.optional.Lazy
import com.torsano.base.optional.unwrapPresent
import com.torsano.databinding.FragmentChatMirrorBinding
import com.torsano.common.UserProfiles
import com.torsano.common.view.BeforeViewInserter
import com.torsano.common.view.PopupConfig
import com.torsano.common.view.PopupQueue
import com.torsano.common.view.PopupView
import com.torsano.event.EventShow
import com.torsano.login.LoginManager2
import com.torsano.login.LoginType
import com.torsano.manager.ProfileImageManager
import com.torsano.model.UserProfileInfo
import com.torsano.ui.Gender
import com.torsano.ui.main.MainPage
import com.torsano.ui.main.MainPageListener
import com.torsano.util.CompatUtils
import com.torsano.util.DecorationProvider
import com.torsano.util.Logger
import com.torsano.util.Navigator
import com.torsano.util.PageVisibility
import com.torsano.util.PageVisibilityHolder
import com.torsano.util.RetryWithBackoff
import de.greenrobot.event.EventBus
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Predicate
import java.util.Objects
import java.util.Random
import java.util.concurrent.TimeUnit

class ChatMirrorFragment : MatchBaseFragment(), MatchOverlay {
    /**
     * Set in onCreateView and nulled in onDestroyView; code using !! assumes it runs between those
     * points, while loadProfileImage and showGenderPopup skip their work when it is null.
     */
    private var binding: FragmentChatMirrorBinding? = null
    /**
     * Non-null only while the filter child fragment is attached; the filter button,
     * isLifecycleEnabled and both overlay methods branch on it.
     */
    private var genderFilterFragment: GenderFilterFragment? = null

    /**
     * Only the coach mark path calls getValue; every other caller uses peekValue with a null
     * check, so it does nothing when no queue is returned.
     */
    private val coachMarkQueue: Lazy<PopupQueue> = Lazy.lazy { PopupQueue() }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate<FragmentChatMirrorBinding>(inflater,
                R.layout.fragment_chat_mirror, container, false)
        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val binding = this.binding!!

        val dprovider = findHost(DecorationProvider::class.java)
        binding.decorationHelper = dprovider?.getDecorationHelper()

        // Emits when the view is destroyed; the streams below use it with takeUntil so their
        // callbacks stop before the binding is nulled.
        val stopScope = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)
        val matchScreen = requireHost(MatchScreen::class.java)
        val mainPageListener = findHost(MainPageListener::class.java)
        val viewModel = matchScreen.matchState
        binding.viewModel = viewModel

        // Picks a random welcome string for the current user each time the view is created.
        setWelcomeMessage()

        // Each emitted boolean goes straight into the binding's muted flag.
        matchScreen.chatVisibleStream().takeUntil(stopScope)
                .subscribe { muted -> binding.setMuted(muted) }

        binding.volumeButton.let {
            // Hands the volume button to the host as an overlay tied to this view's lifetime; the
            // runnable only logs the click.
            matchScreen.showOverlayWithCallback(it, stopScope, Runnable {
                Analytics.logEvent(EventCategory.HOME, EventAction.CLICK_VOLUME)
            })
        }

        viewModel.selectedGenderObservable.takeUntil(stopScope)
                .subscribe { genderObs ->
                    val gender = genderObs.orElseNull()
                    // No selection is labelled like BOTH, and any value other than BOTH or FEMALE
                    // falls through to the male label.
                    val textResId = if (gender == Gender.BOTH || gender == null) {
                        R.string.gender_select_Popup_option_all
                    } else if (gender == Gender.FEMALE) {
                        R.string.gender_select_Popup_option_female
                    } else {
                        R.string.gender_select_Popup_option_male
                    }
                    binding.genderFilterLabel.setText(textResId)
                }


        binding.startMatchButton.setOnClickListener {
            // A missing selection is logged as BOTH; currentIndex is reset to 0 so the trial path
            // never keeps an earlier step.
            Analytics.logEvent(EventCategory.HOME, EventAction.MATCH_START, SelectGenderParameter(viewModel.selectedGender ?: Gender.BOTH))
            viewModel.currentIndex = 0
            val point = ApiManager.getNextOnboardingStep()
            // -1 takes the trial path. Any other value is the onboarding step the loading screen
            // reads (currentIndex) before going back.
            if (point == -1) {
                Adjust.trackEvent(AdjustEvent(AdjustEventInfo.MATCH_TRIAL.token))

                matchScreen.showLoading()
            } else {
                viewModel.currentIndex = point
                matchScreen.goBack()
            }
        }

        binding.profileImage.setOnClickListener {
            val activity = activity
            if (activity != null) {
                Analytics.logEvent(EventCategory.HOME, EventAction.CLICK_MY_PROFILE)
                startActivity(Navigator.profileEditIntent(activity, false))
            }
        }

        binding.friendListButton.setOnClickListener {
            val activity = activity
            if (activity != null) {
                Analytics.logEvent(EventCategory.HOME, EventAction.CLICK_FRIEND_LIST)
                startActivity(Navigator.friendListIntent(activity))
            }
        }

        binding.filterButton.setOnClickListener {
            // Any tap on the filter button, opening or closing, hides the welcome message.
            if (viewModel.showWelcomeMessage) {
                viewModel.showWelcomeMessage = false
            }
            // Works as a toggle: a tap while the filter is open animates it out instead of adding
            // a second one.
            if (genderFilterFragment == null) {
                Analytics.logEvent(EventCategory.HOME, EventAction.CLICK_FILTER)
                showGenderPopup()
            } else {
                hideOverlay()
            }
        }

        binding.messageListButton.setOnClickListener {
            findHost(MainPageListener::class.java)?.showPage(MainPage.MESSAGE_ROOM_LIST, true)
            Analytics.logEvent(EventCategory.HOME, EventAction.CLICK_MESSAGE_LIST)
        }

        binding.historyButton.setOnClickListener {
            // Drops the coach mark with id 1, the id the coach mark popup below is built with.
            coachMarkQueue.peekValue()?.remove(1, true)
            findHost(MainPageListener::class.java)?.showPage(MainPage.HISTORY, true)
            Analytics.logEvent(EventCategory.HOME, EventAction.CLICK_HISTORY)
        }

        // observeOn keeps applyProfile on the main scheduler because it writes to views.
        val userProfileObs = LoginManager2.observeUserProfileInfo().unwrapPresent()
                        .observeOn(AppSchedulers.mainScheduler())
                        .takeUntil(stopScope)

        userProfileObs.subscribe { applyProfile(it) }

        // Runs only for a positive currentIndex and resets it to 0 afterwards. The stored counter
        // caps the coach mark at three shows: stored values 0, 1 and 2 each show it and store 1, 2
        // and 3, and at 3 it is skipped.
        if (viewModel.currentIndex > 0) {
            var counter = ApiManager.getMirrorHistoryCoachmarkCounter()
            if (counter < 3) {
                ApiManager.setMirrorHistoryCoachmarkCounter(++counter)

                val coachmark: PopupView = BeforeViewInserter(R.layout.coachmark_mirror_history, binding.historyButton)
                // Id 1 matches the remove calls on the history button and in isLifecycleEnabled;
                // the mark stays up 2000 ms.
                val popup = PopupConfig.Builder(1, coachmark)
                        .setVisibleMillis(2000)
                        .setOnShow(Runnable {
                            // While the mark is shown the host's loading flag is false, restored
                            // to true on dismiss, and the history button is raised above the
                            // inserted coach mark view.
                            mainPageListener?.setLoading(false)
                            binding.historyButton.bringToFront()
                        })
                        .setOnDismiss(Runnable {
                            mainPageListener?.setLoading(true)
                        })
                        .build()

                coachMarkQueue.getValue().show(0, popup)
            }
            viewModel.currentIndex = 0
        }

        // onEventMainThread receives EventShow posts from this registration.
        EventBus.getDefault().register(this)


    }

    private fun setWelcomeMessage() {
        val binding = checkNotNull(this.binding)

        // simpleName may be null; let still calls buildWelcomeMessage, which passes the name as
        // the format argument, and the result is parsed as HTML.
        binding.statusText.text = CompatUtils.fromHtml(LoginManager2.userProfileInfo?.simpleName.let { buildWelcomeMessage(it) })
    }

    private fun buildWelcomeMessage(userName: String?): String {
        // nextInt(n) + 1 gives 1..n, so with n = 5 the key is one of welcome_message_1 to
        // welcome_message_5; each such string resource must exist or getIdentifier returns 0.
        val random = Random().nextInt(activity.resources.getInteger(R.integer.number_of_welcome_message)) + 1
        val res = resources.getIdentifier("welcome_message_" + random.toString(), "string", activity.packageName)
        return resources.getString(res, userName)
    }

    override fun onStart() {
        super.onStart()
        val viewModel = binding!!.viewModel!!

        if (viewModel.showWelcomeMessage) {
            val pageHolder = findHost(PageVisibilityHolder::class.java)!!

            val pageVisibleStream = pageHolder.pageVisibilityStream

            // 4초가 지나거나 페이지가 보이지 않게 되면 환영 메시지를 숨김
            val invisibleObs = pageVisibleStream.filter(Predicate<PageVisibility> { it == PageVisibility.INVISIBLE })
            val visibleObs = Observable.concat<Any>(Observable.timer(4000L, TimeUnit.MILLISECONDS), invisibleObs)
            // take(1) ends the chain at the first item, an error is turned into one item, and
            // doFinally clears the flag on completion, error or disposal, so an onStop before the
            // timeout also hides the message.
            visibleObs.take(1L)
                    .observeOn(AppSchedulers.mainScheduler())
                    .onErrorResumeNext(Observable.just(true))
                    .doFinally(Action {
                        viewModel.showWelcomeMessage = false
                    })
                    .takeUntil(awaitLifecycle(FragmentLifecycle.STOP))
                    .subscribe({
                        viewModel.showWelcomeMessage = false
                    }, { })
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes an open gender filter so it is not left up while the fragment is stopped.
        hideOverlay()
    }

    override fun onDestroyView() {
        // Clears queued coach marks, whose view is inserted next to the history button, before the
        // binding is dropped.
        coachMarkQueue.peekValue()?.clear()
        EventBus.getDefault().unregister(this)
        binding = null

        super.onDestroyView()
    }

    private fun loadProfileImage(url: String?) {
        binding?.let {
            // A null url still builds a single-url profile, shown with the placeholder drawable
            // passed as fallback; applyProfile relies on this to reset the image first.
            val profileInfo = UserProfiles.ofSingleUrl(LoginManager2.userProfileInfo, url)
            it.profileImage.setProfile(profileInfo, R.drawable.user_profile_l_place_holder)
        }
    }

    /**
     * The image state string picks the source: OK with a cached image swaps both URLs for the
     * cached path; REJECTED or PENDING re-fetches from the provider for FACEBOOK logins;
     * NOT_UPLOADED with a cached image shows it and re-uploads; every other case loads the
     * thumbnail URL.
     */
    private fun applyProfile(profileInfo: UserProfileInfo) {
        val profileImageSlot = profileInfo.profileImageState
        loadProfileImage(null)

        var profileInfo = profileInfo
        val savedSquareImage = ProfileImageManager.getCachedImagePath()
        // Example: state OK with a cached path matches no later branch, so the final else loads
        // that cached path as the thumbnail.
        if (Objects.equals("OK", profileImageSlot) && savedSquareImage != null) {
            profileInfo = profileInfo.toBuilder().setProfileImageUrl(savedSquareImage).setThumbnailImageUrl(savedSquareImage).build()
        }

        if (Objects.equals("REJECTED", profileImageSlot)) {
            // A REJECTED image with any other login type keeps the placeholder set above.
            if (isFacebookLogin(profileInfo.loginType)) {
                fetchProfileImageFromProvider(profileInfo)
            }
        } else if (Objects.equals("NOT_UPLOADED", profileImageSlot) && savedSquareImage != null) {
            loadProfileImage(savedSquareImage)
            ProfileImageManager.reuploadCachedImage()
        } else if (Objects.equals("PENDING", profileImageSlot) && isFacebookLogin(profileInfo.loginType)) {
            fetchProfileImageFromProvider(profileInfo)
        } else {
            loadProfileImage(profileInfo.thumbnailImageUrl)
        }
    }

    // 사용자 페북 로그인 여부 검사
    private fun isFacebookLogin(loginType: String): Boolean {
        return Objects.equals("FACEBOOK", loginType)
    }

    /**
     * Each lookup step can yield null, and any null ends the fetch with no log and no retry.
     */
    private fun fetchProfileImageFromProvider(profileInfo: UserProfileInfo) {
        val activity = activity
        if (activity != null) {
            val provider = LoginType.fromTypeName(profileInfo.loginType)
            if (provider != null) {
                val loginHelper = provider.createLoginHandler(activity)
                if (loginHelper != null) {
                    val credentials = loginHelper.getCredentials()

                    if (credentials != null) {
                        // Failures are retried by the RetryWithBackoff handler before reaching the
                        // error callback; results arrive on the main scheduler and stop at
                        // fragment destroy, and loadProfileImage checks the binding itself.
                        val imageUrl = loginHelper.fetchAuthToken(credentials)
                                .retryWhen(RetryWithBackoff().flowableRetryHandler())
                                .observeOn(AppSchedulers.mainScheduler())

                        imageUrl.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY))
                                .subscribe({ b ->
                                    val url = b.orElseNull()
                                    if (url != null) {
                                        Logger.debug(TAG, "profile image retrieved from login provider")
                                        loadProfileImage(url)
                                        ProfileImageManager.updateProfileStatus(url, url)
                                    }

                                    // Logs when the provider returned an empty value instead of a
                                    // URL.
                                    if (b.orElseNull() == null) {
                                        Logger.debug(TAG, "profile image NOT retrieved from login provider")
                                    }
                                }) { e -> Logger.error(TAG, "exception while downloading profile image url", e) }
                    }
                }
            }
        }
    }


    private fun showGenderPopup() {
        binding?.run {
            // Raises the popup and the button that toggles it above sibling views.
            genderFilterPopup.bringToFront()
            filterButton.bringToFront()

            val genderFilterFragment = GenderFilterFragment()
            this@ChatMirrorFragment.genderFilterFragment = genderFilterFragment
            // commitAllowingStateLoss lets this also run from the EventBus callback after state is
            // saved; the matchState flag is set with the field so the host sees the filter as
            // open.
            childFragmentManager.beginTransaction()
                    .replace(R.id.gender_filter_popup_container, genderFilterFragment)
                    .commitAllowingStateLoss()
            findHost(MatchScreen::class.java)?.matchState?.genderFilterPopupVisible = true
        }
    }

    /**
     * EventBus calls this on the main thread for each posted EventShow; only GENDER_POPUP is
     * handled, and a null component or any other value is ignored.
     */
    fun onEventMainThread(event: EventShow) {
        event.component?.let {
            when(it) {
                EventShow.ShowComponent.GENDER_POPUP -> showGenderPopup()
                else -> {}
            }
        }
    }

    /**
     * Each read closes at most one overlay, the open filter first, else a showing coach mark with
     * id 1, and returns true; with nothing open it returns false.
     */
    override val isLifecycleEnabled: Boolean get() {
        genderFilterFragment?.let {
            hideOverlay()
            return true
        }

        coachMarkQueue.peekValue()?.let {
            if (it.isShowing) {
                it.remove(1, false)
                return true
            }
        }

        return false
    }

    /**
     * Animates the filter out and, once that finishes, calls showOverlay, which does the removal;
     * does nothing when no filter is open.
     */
    override fun hideOverlay() {
        genderFilterFragment?.let { fragment ->
            fragment.hideAnimatedThen {
                showOverlay()
            }
        }
    }

    override fun showOverlay() {
        genderFilterFragment?.let { fragment ->
            val fm = childFragmentManager
            // executePendingTransactions applies the removal at once, so the fragment is gone
            // before the field and the matchState flag are cleared.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
            fm.executePendingTransactions()
            genderFilterFragment = null
            findHost(MatchScreen::class.java)?.matchState?.genderFilterPopupVisible = false
        }
    }

    /**
     * The arrow icon, or null once the view is destroyed.
     */
    override fun getOverlayView(): View? {
        return binding?.arrowIcon
    }

    companion object {
        private const val TAG = "ChatMirrorFragment"
    }
}
