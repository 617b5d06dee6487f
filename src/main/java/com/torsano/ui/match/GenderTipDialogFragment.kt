/*
 * A dialog that asks the user to pick Male or Female and saves the choice only when OK is pressed
 * and enough gems are available. The preselected gender is the opposite of the profile's: a female
 * profile gets Male, and any other profile, or no profile, gets Female. On OK, the first cached
 * gem count is compared with the "MOJO_UP" cost. With enough gems the choice goes into the parent
 * MatchScreen's state and preferences; otherwise a not-enough dialog opens, and the gem shop opens
 * once it completes.
 */
package com.torsano.ui.match

import android.app.Dialog
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torsano.ApiManager
import com.torsano.analytics.Analytics
import com.torsano.analytics.parameter.ScreenName
import com.torsano.android.R
import com.torsano.base.ActivityLifecycle
import com.torsano.base.FragmentLifecycle
import com.torsano.base.LifecycleActivity
import com.torsano.base.LifecycleDialogFragment
import com.torsano.base.dialog.Dialogs
import com.torsano.base.rx.takeUntil
import com.torsano.base.rx.takeUntil
import com.torsano.databinding.GenderTipDialogBinding
import com.torsano.login.LoginManager2
import com.torsano.repository.GemCountCache
import com.torsano.ui.Gender
import com.torsano.ui.NotEnoughGemsDialog
import com.torsano.util.Navigator
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class GenderTipDialogFragment : LifecycleDialogFragment() {
    private var binding: GenderTipDialogBinding? = null

    private var analyticsId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gender_tip_dialog, container, false)
        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding!!.apply {
            val info = LoginManager2.userProfileInfo
            // The profile's gender is compared with optionValue; for example,
            // Gender.FEMALE.optionValue gives MALE.
            gender = if (info != null && info.gender == Gender.FEMALE.optionValue) Gender.MALE else Gender.FEMALE

            // These clicks only change the bound gender; nothing is saved until OK.
            maleButton.setOnClickListener { gender = Gender.MALE }
            femaleButton.setOnClickListener { gender = Gender.FEMALE }
            okButton.setOnClickListener { confirmGenderSelection() }
            closeButton.setOnClickListener { dismiss() }

            analyticsId = Analytics.generateId()
        }
    }

    override fun onStart() {
        super.onStart()
        val width = resources.getDimensionPixelSize(R.dimen.gender_tip_dialog_width)
        // The width comes from a dimension resource and the height wraps its content; this is set
        // in onStart, once the dialog and its window exist.
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        Analytics.updateScreen(analyticsId, ScreenName.SURF_TIP)
    }

    private fun confirmGenderSelection() {
        val activity = activity ?: return

        // ambArray passes on whichever of the loading dialog stream or DESTROY_VIEW signals first,
        // and that signal ends the gem check.
        GemCountCache.observeGemCount()
                .firstElement()
                .takeUntil(Observable.ambArray(
                        Dialogs.showLoading(activity, activity.getString(R.string.loading), true),
                        untilEvent(FragmentLifecycle.DESTROY_VIEW)
                ))
                .subscribe(Consumer<Long> {
                    when {
                        it < ApiManager.getGemCost("MOJO_UP") -> {
                            // The not-enough dialog is tied to the activity's lifecycle, not this
                            // fragment's, so it outlives the dismiss that follows.
                            showCloseConfirmation()
                            dismiss()
                        }
                        else -> {
                            // If the view was destroyed before the count arrived, this returns
                            // without saving or dismissing.
                            val currentBinding = binding ?: return@Consumer
                            // Set in onActivityCreated and only replaced by clicks, so it is
                            // non-null while the binding exists.
                            val gender = currentBinding.gender!!

                            // If there is no MatchScreen parent, nothing is saved, but the dialog
                            // still dismisses.
                            findParent(MatchScreen::class.java)?.run {
                                matchState.selectedGender = gender
                                preferences.edit().putString("PREF_GENDER", gender.optionValue).apply()
                            }
                            dismiss()
                        }
                    }
                })
    }

    private fun showCloseConfirmation() {
        // awaitLifecycle needs a LifecycleActivity; with any other activity nothing is shown.
        val activity = activity as? LifecycleActivity ?: return

        NotEnoughGemsDialog.showNotEnoughGemsDialog(activity)
                .takeUntil(activity.awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe(Action { Navigator.openGemShop(activity); dismiss() }, Consumer<Throwable> { })
    }

    override fun onDestroyView() {
        Analytics.removeEntry(analyticsId)
        binding = null
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog uses the custom popup theme, and its width is set in onStart.
        return Dialog(activity, R.style.Theme_Nunu_Dialog_CommonPopup)
    }
}
