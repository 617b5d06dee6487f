/*
 * Shows an incoming push as a full-screen dialog that can appear over the lock screen. onCreate
 * builds the views first and then passes the launch intent to onNewIntent, which reads the extras
 * into the binding and stores friend and attribution data in fields. initViews must run before
 * that call because onNewIntent writes to binding. The confirm button reads that state back: it
 * reports attribution, then opens the message room for a friend message, or launches the main
 * screen for an announcement when the app isn't running.
 */
package com.torsano

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.dramezo.api.dto.Location
import com.torsano.android.R
import com.torsano.base.LifecycleActivity
import com.torsano.common.EmptyProfileImageType
import com.torsano.common.ProfileImages
import com.torsano.databinding.NotificationBinding
import com.torsano.model.ChatRoomInfo
import com.torsano.model.ProfileInfo
import com.torsano.ui.message.MessageRoomActivity
import com.torsano.util.AttributionReporter
import com.torsano.util.BitmapUtils
import com.torsano.util.Logger
import com.torsano.util.Navigator
import com.torsano.util.ProcessUtils
import com.torsano.util.database.ChatListDatabase
import java.io.Serializable

class NotificationActivity : LifecycleActivity() {

    companion object {}

    /**
     * Set only when an intent has type FRIEND_MESSAGE and never cleared, so a later announcement
     * intent leaves the previous value in place.
     */
    private var friendInfo: NotificationFriendInfo? = null
    private var attributionData: String? = null
    private var attributionInfoType: String? = null
    private lateinit var binding: NotificationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d("NotificationActivity", "onCreate()")
        super.onCreate(savedInstanceState)
        initViews()
        // Launch and later intents take the same path, so the dialog is filled the same way in
        // both cases.
        onNewIntent(intent)
        // Zero resources turn off the opening animation; finish does the same for closing.
        overridePendingTransition(0, 0)
    }

    private fun initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notification)
        // The close button only closes the activity, and no attribution is reported.
        binding.closeButton.setOnClickListener { finish() }
        binding.confirmButton.setOnClickListener {
            reportAttribution()
            // Only these two branches open another screen: an announcement while the app is
            // already running just closes this dialog.
            if (binding.notificationType == NotificationType.FRIEND_MESSAGE) {
                val intent = createMessageRoomIntent()
                // Removes the posted notification with id 1 before leaving, so it doesn't stay in
                // the status bar after being handled here.
                cancelNotification()
                startActivity(intent)
            } else if (binding.notificationType == NotificationType.ANNOUNCEMENT
                    && !ProcessUtils.isOwnAppRunning(applicationContext)) {
                // the app is not running yet, so launch it from here
                AppState.onLaunchFromNotification()
                val intent = Navigator.createMainIntent(this, false)
                cancelNotification()
                startActivity(intent)
            }
            // Every confirm path ends here, so this activity never stays under the screen it
            // started.
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        Logger.d("NotificationActivity", "onNewIntent()")
        if (intent == null) {
            finish()
            return
        }

        // A missing extra throws from !! and an unknown name throws from valueOf; both are
        // RuntimeExceptions, so either case falls back to ANNOUNCEMENT.
        val notificationTypeString = intent.getStringExtra("notification type")
        binding.notificationType = try {
            NotificationType.valueOf(notificationTypeString!!)
        } catch (e: RuntimeException) {
            NotificationType.ANNOUNCEMENT
        }

        val simpleName = intent.getStringExtra("simplename")
        val profileImageUrl = intent.getStringExtra("profile")
        // The cast gives null when the extra is absent.
        val location = intent.getSerializableExtra("location") as Location?
        val gender = intent.getStringExtra("gender")
        val messageThreadId = intent.getStringExtra("messagethreadid")
        if (binding.notificationType == NotificationType.FRIEND_MESSAGE) {
            friendInfo = NotificationFriendInfo(simpleName, profileImageUrl, location, messageThreadId)
        }

        val title = intent.getStringExtra("title")
        val msg = intent.getStringExtra("msg")
        val messageTitle = intent.getStringExtra("message_title")
        // A message_title of "Hi" with msg "there" shows "Hi" and "there" on two lines; an empty
        // or missing title shows msg alone.
        val message = if (!TextUtils.isEmpty(messageTitle)) {
            TextUtils.concat(messageTitle, "\n", msg).toString()
        } else {
            msg
        }

        // show the notification over the lock screen
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        // Set only when asked for; onStop clears it again.
        if (intent.getBooleanExtra("turnOnScreen", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }

        binding.messageText.text = message

        // A non-empty title replaces the logo with the title text; with no title the layout's
        // default visibilities are left as they are.
        if (!TextUtils.isEmpty(title)) {
            binding.titleText.apply {
                text = title
                visibility = View.VISIBLE
            }
            binding.surfLogo.visibility = View.GONE
        }

        if (binding.notificationType == NotificationType.FRIEND_MESSAGE) {
            // An uploaded image loads from the URL with the gender's placeholder; otherwise only
            // the gender's default drawable is set. A null gender is treated as empty.
            if (BitmapUtils.isUploaded(profileImageUrl)) {
                binding.profileImage.setProfile(profileImageUrl!!,
                        ProfileImages.getProfileImageResource(gender.orEmpty(), EmptyProfileImageType.NORMAL))
            } else {
                BitmapUtils.setDrawableResource(binding.profileImage,
                        ProfileImages.getProfileImageResource(gender.orEmpty(), EmptyProfileImageType.NORMAL))
            }
        }

        // Read on every intent, so a new intent without these extras clears the earlier values.
        attributionData = intent.getStringExtra("ATTRIBUTION_DATA")
        attributionInfoType = intent.getStringExtra("ATTRIBUTION_INFO_TYPE")
    }

    private fun cancelNotification() {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1)
    }

    /**
     * Only the screen-on flags are cleared when the dialog leaves view; the lock-screen flags stay
     * on the window.
     */
    override fun onStop() {
        super.onStop()
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Returns null when no friend info was stored. FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * message room forward instead of stacking another, and the thread's canSkipTranslation result
     * is passed into ChatRoomInfo.
     */
    private fun createMessageRoomIntent(): Intent? {
        val info = friendInfo ?: return null
        val contains = ChatListDatabase.getInstance(applicationContext).canSkipTranslation(info.messageThreadId)
        return Intent(this, MessageRoomActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("KEY_CHATROOM_INFO",
                    ChatRoomInfo(info.messageThreadId, null, null,
                            ProfileInfo(info.simpleName, info.location, null, info.smallProfileImageUrl),
                            null, false, false, false, -1L, contains) as Serializable)
        }
    }

    /**
     * Reports only when ATTRIBUTION_DATA was present; the info type may still be null.
     */
    private fun reportAttribution() {
        attributionData?.let {
            AttributionReporter(this, it, attributionInfoType).report()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Matched by name against the "notification type" extra, so renaming a value changes which
     * intents map to it.
     */
    enum class NotificationType {
        ANNOUNCEMENT,
        FRIEND_MESSAGE,
    }

    private data class NotificationFriendInfo(
            val simpleName: String?,
            val smallProfileImageUrl: String?,
            val location: Location?,
            val messageThreadId: String?
    )
}
