/*
 * Friendship states between the user and a match peer. Each state carries an icon and a flag
 * saying whether the request came from the peer. NOT_FRIEND and FRIEND_REQUEST_RECEIVED share the
 * add-friend icon.
 */
package com.torsano.ui.match

import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.res.ResourcesCompat
import com.torsano.AzarApplication
import com.torsano.android.R

enum class FriendState(@DrawableRes private val iconRes: Int, val isIncoming: Boolean) {
    NOT_FRIEND(iconRes = R.drawable.ic_add_friend, isIncoming = false),
    FRIEND_REQUEST_SENT(iconRes = R.drawable.ic_requested_friend, isIncoming = false),
    FRIEND_REQUEST_RECEIVED(iconRes = R.drawable.ic_add_friend, isIncoming = true),
    FRIEND(iconRes = R.drawable.ic_accepted_friend, isIncoming = false);

    /**
     * Loaded from application resources on every read rather than cached; throws if getDrawable
     * returns null.
     */
    val icon: Drawable
        get() = ResourcesCompat.getDrawable(AzarApplication.getInstance().resources, iconRes, null)!!
}
