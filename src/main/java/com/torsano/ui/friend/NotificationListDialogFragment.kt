/*
 * A full-screen dialog lists attracted users through an AttractedUserAdapter fed by the repository
 * stream. onStart cancels a posted notification and stretches the window. onActivityCreated
 * requests a refresh and attaches the adapter, whose subscription ends at DESTROY_VIEW. Clicking a
 * row opens a profile popup, a diff update scrolls to the top, and closing clears the repository's
 * new flag.
 */
package com.torsano.ui.friend

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.dramezo.api.dto.AttractedUserInfo
import com.torsano.android.R
import com.torsano.databinding.FragmentNotificationListDialogBinding
import com.torsano.base.FragmentLifecycle
import com.torsano.base.LifecycleDialogFragment
import com.torsano.repository.AttractedUserRepository

class NotificationListDialogFragment : LifecycleDialogFragment(), AttractedUserAdapter.AttractedUserActionListener {

    private var binding: FragmentNotificationListDialogBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity, R.style.Theme_Nunu_Dialog_NotificationList)
    }

    override fun onStart() {
        super.onStart()

        // activity is null while the fragment is detached; the notification with id 2 is cancelled
        // each time the dialog starts.
        if (activity != null) {
            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(2)
        }

        // Assigning attributes back to the window is what applies the changed width and height.
        dialog!!.window!!.run {
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_notification_list_dialog, container, false)
        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding!!.let {
            // hasNew is cleared only through the close button, before the dialog is dismissed.
            it.closeButton.setOnClickListener { _ ->
                AttractedUserRepository.hasNew = false
                dismiss()
            }

            AttractedUserRepository.refreshAttractedUsers()

            // The adapter is stored as the layout's viewModel, and its subscription is cut off by
            // the DESTROY_VIEW lifecycle event.
            it.viewModel = AttractedUserAdapter(
                    AttractedUserRepository.observeAttractedUsers(),
                    untilEvent(FragmentLifecycle.DESTROY_VIEW),
                    this)

            it.recyclerView.layoutManager = LinearLayoutManager(activity)
            it.recyclerView.setHasFixedSize(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, onListUpdated's safe calls make a late update do nothing.
        binding = null
    }

    override fun onAttractionClicked(userInfo: AttractedUserInfo) {
        val profileContext = ProfilePopupActivity.ProfilePopupContext(userInfo, ProfilePopupActivity.Referrer.NOTIFICATION)
        activity.startActivity(ProfilePopupActivity.createIntent(activity, profileContext))
    }

    override fun onListUpdated() {
        // Keeps the first row in view after diff-based updates.
        binding?.recyclerView?.scrollToPosition(0)
    }
}
