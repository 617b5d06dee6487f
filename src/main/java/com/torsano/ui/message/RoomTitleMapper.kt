/*
 * Maps a chat room to its title text: the localized deleted-user string for deleted rooms,
 * otherwise the profile's username.
 */
package com.torsano.ui.message

import com.torsano.AzarApplication
import com.torsano.android.R
import com.torsano.model.ChatRoomInfo
import io.reactivex.functions.Function

internal object RoomTitleMapper : Function<ChatRoomInfo, String> {
    override fun apply(room: ChatRoomInfo): String {
        return when {
            room.isDeleted -> AzarApplication.getInstance().getString(R.string.deleted_user)
            else -> room.profile.username
        }
    }
}
