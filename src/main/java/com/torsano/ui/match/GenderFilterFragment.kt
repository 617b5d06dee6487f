/*
 * Shows a popup for choosing which gender to filter matches by. Both is applied at once, while
 * Male or Female is applied only after the first cached gem count is checked against the cost
 * ApiManager returns for "MOJO_UP". The MatchScreen host supplies the match state and preferences,
 * the MatchOverlay host opens and closes the overlay, and GenderPopupAnimator plays the popup in
 * and out. Streams started with the view end on the DESTROY_VIEW lifecycle event, and
 * onDestroyView clears the binding and animator.
 */
package com.torsano.ui.match

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.torsano.ApiManager
import com.torsano.MainActivity
import com.torsano.analytics.Analytics
import com.torsano.analytics.parameter.ScreenName
import com.torsano.android.R
import com.torsano.animation.VisibilityToggler
import com.torsano.base.FragmentLifecycle
import com.torsano.base.LifecycleFragment
import com.torsano.base.dialog.Dialogs
import com.torsano.base.rx.takeUntil
import com.torsano.util.Navigator
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.common.GemButtonTextProvider
import com.torsano.databinding.GenderFilterBinding
import com.torsano.repository.GemCountCache
import com.torsano.ui.Gender
import com.torsano.ui.NotEnoughGemsDialog
import com.torsano.util.DecorationProvider
import com.torsano.util.ToastUtils
import com.torsano.widget.AppDialog
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class GenderFilterFragment : LifecycleFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so the `!!` uses must run inside that
     * window.
     */
    private var binding: GenderFilterBinding? = null

    private var animator: VisibilityToggler? = null

    /**
     * Stays -1 until onActivityCreated sets it; onResume reports the screen under this id and
     * onDestroyView removes it.
     */
    private var analyticsId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gender_filter, container, false)
        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding!!.apply {
            // MatchScreen is fetched with requireHost, while the decoration and overlay hosts are
            // looked up with findHost and may be absent.
            matchInfo = requireHost(MatchScreen::class.java).matchState
            decorationHelper = findHost(DecorationProvider::class.java)?.decorationHelper

            val overlay = findHost(MatchOverlay::class.java)

            // A tap on the root, outside the buttons, asks the overlay to hide; with no overlay
            // host it does nothing.
            root.setOnClickListener { overlay?.hideOverlay() }
            bothButton.setOnClickListener { selectGender(Gender.BOTH) }
            maleButton.setOnClickListener { selectGender(Gender.MALE) }
            femaleButton.setOnClickListener { selectGender(Gender.FEMALE) }
            gemshopEntry.setOnClickListener { navigateToMainScreen() }

            // One shared signal ends both the gem text updates and the show animation, so neither
            // writes into a binding that has been released.
            val awaitDestroyView = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)

            // Each text value is moved to the main thread before it is set on the button.
            GemButtonTextProvider.observeGemButtonText(activity)
                    .observeOn(AppSchedulers.mainScheduler())
                    .takeUntil(awaitDestroyView)
                    .subscribe { gemButton.text = it }

            // The overlay's view is the rotation anchor; if there is no overlay it is null and no
            // rotation runs. The show animation starts here at once.
            animator = GenderPopupAnimator(this, overlay?.overlayView)
                    .apply { showWithAnimation().takeUntil(awaitDestroyView).subscribe() }

            analyticsId = Analytics.generateId()
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.updateScreen(analyticsId, ScreenName.POPUP_GENDER)
    }

    /**
     * When animator is null, that is before onActivityCreated or after onDestroyView, the callback
     * runs synchronously.
     */
    fun hideAnimatedThen(callback: () -> Unit) {
        // Runs the callback right away when there is no hide animation to wait for
        animator?.hideForced()
                ?.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                ?.subscribe(Action { callback() })
                ?: callback()
    }

    private fun selectGender(gender: Gender) {
        val activity = activity ?: return

        val state = findHost(MatchScreen::class.java) ?: return
        val preferences = state.preferences
        val matchInfo = state.matchState

        // Both needs no gem check and is stored at once.
        if (gender == Gender.BOTH) {
            matchInfo.selectedGender = Gender.BOTH
            preferences.edit().putString("PREF_GENDER", "BOTH").apply()
        } else {
            // Only the first cached count is used. The stream passed to takeUntil comes from the
            // cancelable loading dialog, so a signal from it ends the check.
            GemCountCache.observeGemCount()
                    .firstElement()
                    .observeOn(AppSchedulers.mainScheduler())
                    .takeUntil(Dialogs.showLoading(activity, activity.getString(R.string.loading), cancelable = true))
                    .subscribe({
                        when {
                            // With a cost of 10, a count of 9 resets the selection to Both and
                            // shows the not-enough dialog, while a count of 10 passes. This branch
                            // leaves the stored preference unchanged.
                            it < ApiManager.getGemCost("MOJO_UP") -> {
                                matchInfo.selectedGender = Gender.BOTH
                                showNotEnoughGemsThenNavigate()
                            }
                            else -> {
                                // Sure i have enough gems, but show proper caution
                                if (!preferences.getBoolean("PREF_IS_SHOW_GENDER_DESC", false)) {
                                    showGemRequiredDialog()
                                }
                                // The selection is applied whether or not the explanation dialog
                                // was shown.
                                matchInfo.selectedGender = gender
                                preferences.edit().putString("PREF_GENDER", gender.optionValue).apply()
                            }
                        }
                    }, {
                        // On an error the stored preference falls back to BOTH and a network toast
                        // appears; matchInfo is not changed.
                        preferences.edit().putString("PREF_GENDER", "BOTH").apply()
                        ToastUtils.showToastRes(activity, R.string.error_network, Toast.LENGTH_SHORT)
                    })
        }
    }

    /**
     * The references are dropped before super, so later callbacks find a null animator and
     * binding.
     */
    override fun onDestroyView() {
        Analytics.removeEntry(analyticsId)
        animator = null
        binding = null
        super.onDestroyView()
    }

    private fun showNotEnoughGemsThenNavigate() {
        val activity = activity ?: return

        val state = findHost(MatchScreen::class.java) ?: return

        // Marking the explanation as seen here means showGemRequiredDialog is skipped on later
        // selections.
        state.preferences.edit().putBoolean("PREF_IS_SHOW_GENDER_DESC", true).apply()

        // Navigates once the dialog completes; errors are ignored
        NotEnoughGemsDialog.showNotEnoughGemsDialog(activity)
                .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
                .subscribe(Action { navigateToMainScreen() }, Consumer<Throwable> { })
    }

    private fun showGemRequiredDialog() {
        val state = findHost(MatchScreen::class.java) ?: return

        // This dialog gets its own analytics id, separate from the fragment's, and the dismiss
        // listener removes it.
        val id = Analytics.generateId()
        Analytics.updateScreen(id, ScreenName.POPUP_GEM)

        // The message shows the current cost.
        val message = getString(R.string.gender_feature_desc, ApiManager.getGemCost("MOJO_UP"))
        val dialog = AppDialog.Builder(activity)
                .setMessage(message)
                .setTitle(R.string.gem_required_popup_title)
                .setCancelable(true)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.cancel() }
                .create()

        state.preferences.edit().putBoolean("PREF_IS_SHOW_GENDER_DESC", true).apply()

        dialog.setOnDismissListener { Analytics.removeEntry(id) }
        dialog.show()
    }

    private fun navigateToMainScreen() {
        // The host activity must be a MainActivity; otherwise the cast throws.
        Navigator.openGemShop(activity as MainActivity)

        val overlay = findHost(MatchOverlay::class.java)
        // The overlay is shown again after the gem shop opens.
        overlay?.showOverlay()
    }
}
