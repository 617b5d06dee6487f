/*
 * Shows a loading screen while the onboarding video chosen by the match state's current index
 * downloads, after recording the onboarding counter and the current time. A progress bar shows the
 * lower of the download progress and the elapsed share of a three-second minimum. When the file is
 * available and three seconds have passed, its path goes into the match state and the host
 * finishes the match; on failure the host shows its loading screen instead. Both subscriptions end
 * when the view is destroyed.
 */
package com.torsano.ui.match

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torsano.ApiManager
import com.torsano.android.R
import com.torsano.databinding.ChatOnboardingLoadingBinding
import com.torsano.base.FragmentLifecycle
import com.torsano.base.thread.AppSchedulers
import com.torsano.manager.DownloadableContentManager
import com.torsano.util.DecorationProvider
import com.torsano.util.Logger
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class OnboardingLoadingFragment : MatchBaseFragment() {

    private var binding: ChatOnboardingLoadingBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val binding = DataBindingUtil.inflate<ChatOnboardingLoadingBinding>(inflater, R.layout.fragment_chat_onboarding_loading, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set in onCreateView, which runs before this method; the !! fails if no view was created.
        val binding = this.binding!!

        val decoration = findHost(DecorationProvider::class.java)?.decorationHelper
        if (decoration != null) {
            decoration.addBinding(binding)
            binding.decoration = decoration
        }

        val matchScreen = requireHost(MatchScreen::class.java)
        val state = matchScreen.getMatchState()
        binding.matchViewModel = state

        binding.peerAge = 21

        val stateIndex = state.currentIndex
        val contentId: String
        Logger.logVerbose("ONBRDLOAD", "onboarding $stateIndex")
        // Stored one higher than the index, so index 0 records 1.
        ApiManager.setOnboardingCounter(stateIndex + 1)
        ApiManager.setOnboardingLastSeenTime(System.currentTimeMillis())

        // Index 0 picks video 1 and index 1 picks video 2; any other index, including a negative
        // one, picks video 3.
        if (stateIndex == 0) {
            contentId = "OnBoardingVideo1"
        } else if (stateIndex == 1) {
            contentId = "OnBoardingVideo2"
        } else {
            contentId = "OnBoardingVideo3"
        }

        binding.closeButton.setOnClickListener { matchScreen.refresh() }

        val downloadManager = DownloadableContentManager.getInstance()

        val viewLifecycleEnded = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)

        val startTime = SystemClock.uptimeMillis()
        val minDuration: Long = 3000

        // The bar never runs ahead of the minimum loading time, even if the download is faster
        val progress = downloadManager.getProgress(contentId)
        // Ticks every 16 ms while t * 16 stays within 3000, so ticks 0 to 187 are emitted and then
        // the stream completes.
        val progressAnimation = Observable.interval(16, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
                .takeWhile { t -> t * 16 <= minDuration }
        // Emits only once both streams have emitted. Example: download at 0.9 with 1.5 s elapsed
        // gives min(0.9, 0.5) = 0.5. After 3 s the time share stays at 1.0, so later download
        // updates alone drive the bar.
        Observable.combineLatest(progress, progressAnimation, BiFunction({ aDouble: Double, _: Long ->
            val timeProgress = (SystemClock.uptimeMillis() - startTime).coerceAtMost(minDuration).toDouble() / minDuration
            Math.min(aDouble, timeProgress)
        }))
                .observeOn(AppSchedulers.mainScheduler())
                .takeUntil(viewLifecycleEnded)
                .subscribe { value ->
                    binding.progressBar.progress = (value * 1000).toInt().coerceAtMost(1000)
                }

        val video = downloadManager.getContent(contentId)
        // An empty result throws, which reaches the error consumer below; take(1) keeps only the
        // first file, and zipWith holds it until the three-second timer has fired.
        val combined = video.map(Function { input -> input.orElseNull() ?: throw Exception() })
                .take(1)
                .zipWith(Observable.timer(minDuration, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler()),
                        BiFunction { contentFile, _ -> contentFile })
        combined
                .observeOn(AppSchedulers.mainScheduler())
                .delay(0, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
                .takeUntil(viewLifecycleEnded)
                .subscribe(Consumer { result ->
                    Logger.logVerbose("ONBRDLOAD", "video download completed")
                    // OnboardingVideoFragment reads this path to start playback.
                    state.lastStatus = result.path
                    matchScreen.finishMatch()
                }, Consumer { error ->
                    Logger.logVerboseWithThrowable("ONBRDLOAD", "video download failed, skipping to match", error)
                    matchScreen.showLoading()
                })
    }

    override fun onDestroyView() {
        this.binding = null
        super.onDestroyView()
    }

    /**
     * Each read asks the host MatchScreen to refresh, and returns true only when such a host is
     * found.
     */
    override val isLifecycleEnabled: Boolean get() {
        val provider = findHost(MatchScreen::class.java)
        provider?.refresh()
        return provider != null
    }
}
