/*
 * Shows a full-screen daily reward popup with three gift buttons. Tapping any gift sends one claim
 * request; its result updates the cached gem count and expands the view to show the reward. The
 * popup context string travels from newInstance to onStart through the fragment arguments. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.torsano.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.Toast
import com.dramezo.api.service.LoginRewardObservables
import com.torsano.analytics.Analytics
import com.torsano.analytics.EventAction
import com.torsano.analytics.EventCategory
import com.torsano.analytics.parameter.DailyGemBoxPopupContext
import com.torsano.analytics.parameter.GemCountParameter
import com.torsano.android.R
import com.torsano.base.FragmentLifecycle
import com.torsano.base.LifecycleDialogFragment
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.databinding.DailyRewardDialogBinding
import com.torsano.manager.LoginRewardManager
import com.torsano.repository.GemCountCache
import com.torsano.util.Logger
import com.torsano.util.ToastUtils

class DailyRewardDialog : LifecycleDialogFragment() {

    /**
     * Stores the context's value under the "ctx" key, which onStart reads back to tag the popup
     * analytics event.
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(context: DailyGemBoxPopupContext): DailyRewardDialog =
                DailyRewardDialog().apply {
                    arguments = Bundle().apply {
                        putString("ctx", context.value)
                    }
                }
    }

    private var binding: DailyRewardDialogBinding? = null
    /**
     * Set on the first gift tap and never reset, so a failed claim cannot be retried in the same
     * dialog.
     */
    private var rewardRequested = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity, R.style.NotificationDialogTheme)
    }

    /**
     * Runs on every start, so the window is resized again and the popup event is logged each time
     * the dialog becomes visible.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog.window!!
        val params = window.attributes
        params.width = LayoutParams.MATCH_PARENT
        params.height = LayoutParams.MATCH_PARENT
        window.attributes = params
        // A missing "ctx" string falls back to the GENERAL context.
        val rawPopupContext = arguments!!.getString("ctx") ?: DailyGemBoxPopupContext.GENERAL.value
        Analytics.logEvent(EventCategory.DAILY_GEM_BOX, EventAction.POPUP, DailyGemBoxPopupContext.fromValue(rawPopupContext))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate<DailyRewardDialogBinding>(inflater, R.layout.fragment_daily_reward_dialog, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets showResult detect that the view is gone.
        binding = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val binding = binding!!
        // The dialog opens collapsed; showResult sets expanded once a reward arrives.
        binding.expanded = false

        binding.claimButton.setOnClickListener {
            dismiss()
        }
        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // All three gifts make the same claim; which button is tapped does not change the request.
        binding.gift1Button.setOnClickListener {
            claimReward()
        }
        binding.gift2Button.setOnClickListener {
            claimReward()
        }
        binding.gift3Button.setOnClickListener {
            claimReward()
        }
    }

    private fun claimReward() {
        // Only one claim request per dialog
        if (rewardRequested) {
            return
        }
        rewardRequested = true
        // Results are observed on the main scheduler so views can be updated, and the subscription
        // ends at DESTROY_VIEW so callbacks stop once the view is torn down.
        LoginRewardObservables.claimLoginReward().observeOn(AppSchedulers.mainScheduler())
                .takeUntil(untilEvent(FragmentLifecycle.DESTROY_VIEW)).subscribe({ loginReward ->
            GemCountCache.setGemCount(loginReward.balance)
            showResult(loginReward.rewardAmount)
        }) { throwable ->
            Logger.logDebugWithThrowable("dailyreward", "error occurred", throwable)
            ToastUtils.showToastRes(activity, R.string.message_error_occurred, Toast.LENGTH_LONG)
            dismiss()
        }
    }

    private fun showResult(rewardAmount: Long) {
        val binding = binding
        if (binding != null) {
            binding.descriptionView.text = getString(R.string.daily_reward_dialog_result, rewardAmount)
            binding.expanded = true
            Analytics.logEvent(EventCategory.DAILY_GEM_BOX, EventAction.REWARD_GEM, GemCountParameter(rewardAmount))
            LoginRewardManager.refreshLoginReward()
        }
    }

    /**
     * The claim button, the close button and a failed claim all end here, so each of them logs the
     * close event.
     */
    override fun dismiss() {
        Analytics.logEvent(EventCategory.DAILY_GEM_BOX, EventAction.POPUP_CLOSE)
        super.dismiss()
    }
}
