/*
 * Hosts the friend list screen. It inflates the layout through data binding, wires the close and
 * invite buttons, and places a FriendListFragment in the container. Entry uses a fade-in and
 * finish uses a fade-out.
 */
package com.torsano.ui.friend

import android.databinding.DataBindingUtil
import android.os.Bundle
import com.torsano.android.R
import com.torsano.databinding.FriendListBinding
import com.torsano.base.LifecycleActivity
import com.torsano.util.Navigator

class FriendListActivity : LifecycleActivity() {

    private var binding: FriendListBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_friend_list)

        binding!!.closeButton.setOnClickListener {
            finish()
        }

        binding!!.inviteFriendsButton.setOnClickListener {
            startActivity(Navigator.inviteFriendsIntent(this))
        }

        // The 0 gives the activity underneath no exit animation while this one fades in.
        overridePendingTransition(R.anim.activity_fade_in, 0)

        fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, FriendListFragment())
                .commit()
    }

    /**
     * The binding is released before super.onDestroy, so no view references outlive the activity.
     */
    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun finish() {
        // Called after super.finish, so the fade-out replaces the default closing transition.
        super.finish()
        overridePendingTransition(0, R.anim.activity_fade_out)
    }

}
