/*
 * Keeps a chat room screen's state as data-binding properties backed by BehaviorSubjects of
 * Optional values, each starting empty. The room stream feeds the displayed username. Thread info
 * and friend entries, once set, seed two synchronizable notification flags. Those flags push user
 * changes to the server, reading the thread or friend id from the subject's current value at sync
 * time. The derived subscriptions end when clearSignal emits.
 */
package com.torsano.ui.message

import com.dramezo.api.dto.MessageThreadConfig
import com.dramezo.api.dto.MessageThreadInfo
import com.dramezo.api.service.FriendObservables
import com.dramezo.api.service.MessagingObservables
import com.torsano.AzarApplication
import com.torsano.base.delegates.ValueDelegateProvider
import com.torsano.base.delegates.resultDelegate
import com.torsano.base.fragment.BaseViewModel
import com.torsano.base.optional.Optional
import com.torsano.base.optional.unwrapPresent
import com.torsano.base.rx.takeUntil
import com.torsano.base.sync.SynchronizableValue
import com.torsano.event.NicknameEvent
import com.torsano.event.SignalAd
import com.torsano.model.ChatRoomInfo
import com.torsano.model.FriendEntry
import com.torsano.util.database.FriendDatabase
import de.greenrobot.event.EventBus
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ChatRoomViewModel(clearSignal: Observable<*>) : BaseViewModel() {
    /**
     * Starting with an empty Optional keeps the unwrapPresent streams below silent until a real
     * value is assigned.
     */
    private val roomSubject = BehaviorSubject.createDefault(Optional.empty<ChatRoomInfo>())
    private val friendSubject = BehaviorSubject.createDefault(Optional.empty<FriendEntry>())
    private val messageThreadInfoSubject = BehaviorSubject.createDefault(Optional.empty<MessageThreadInfo>())

    // The numbers are data-binding property ids
    var room by resultDelegate(41, roomSubject)
    // Nullable: a room whose peer is not in the local friend table has no friend entry yet.
    var friend by resultDelegate(14, friendSubject as BehaviorSubject<Optional<FriendEntry?>>)
    var messageThreadInfo by resultDelegate(31, messageThreadInfoSubject)
    /**
     * Shows an empty string until the first present room arrives; a deleted room maps to the
     * deleted-user text instead of its username.
     */
    val username by ValueDelegateProvider(52, "",
            roomSubject.unwrapPresent()
                    .map(RoomTitleMapper)
                    .takeUntil(clearSignal))

    // Pushes a changed notification setting of the message thread to the server
    private val messageThreadNotificationSync = SynchronizableValue(false,
            { _, value ->
                val roomId = roomSubject.value?.orElseNull()
                        ?.messageThreadId
                // With no room or no thread id yet, the change completes without sending any
                // request.
                roomId?.let {
                    MessagingObservables.configureMessageThread(it, MessageThreadConfig(value)).takeUntil(clearSignal)
                } ?: Completable.complete()
            })
    /**
     * Mirrors the friend's favorite state. A change is sent as a favorite update for the current
     * friend id, or completes at once when no friend is set.
     */
    private val friendNotificationSync = SynchronizableValue(false,
            { _, value ->
                val friendId = friendSubject.value?.orElseNull()
                        ?.friendId
                friendId?.let {
                    FriendObservables.changeFriendFavoriteState(it, value)
                } ?: Completable.complete()
            })

    var notificationEnabled by messageThreadNotificationSync.createPropertyDelegate(34)

    init {
        messageThreadInfoSubject.unwrapPresent()
                .takeUntil(clearSignal)
                .subscribe { messageThreadInfo -> messageThreadNotificationSync.value = messageThreadInfo.messageThreadConfig.isNotificationEnabled }
        friendSubject.unwrapPresent()
                .takeUntil(clearSignal)
                .subscribe { friend -> friendNotificationSync.value = friend.isFavorite }
    }

    val isFriendNotificationEnabled: Boolean
        get() = friendNotificationSync.value


    /**
     * Acts only when updateClientValue returns true. It then notifies property 13 and, if a friend
     * entry is present, writes the flag to the local friend table and posts the nickname and ad
     * events.
     */
    fun updateFriendNotification(notificationEnabled: Boolean) {
        if (friendNotificationSync.updateClientValue(notificationEnabled)) {
            notifyPropertyChanged(13)
            friend?.let {
                FriendDatabase.getInstance(AzarApplication.getInstance()).setFavorite(it.friendId, notificationEnabled)
                EventBus.getDefault().post(NicknameEvent(it.friendId))
                EventBus.getDefault().post(SignalAd())
            }
        }
    }
}
