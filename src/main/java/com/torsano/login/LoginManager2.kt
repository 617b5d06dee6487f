/*
 * Ends a signed-in session and holds the signed-in user's profile. logout first drops the Facebook
 * SDK's current profile and access token. clearUserData then wipes the login preferences,
 * notifications, friend and message databases, ApiManager state and several caches, and sets
 * userProfileInfo to null. The profile lives in one BehaviorSubject that backs both the
 * userProfileInfo delegate and observeUserProfileInfo, so a new observer first gets its latest
 * Optional, which is empty until a profile is set. loginType is kept in the same preferences file
 * that clearUserData clears, so logout also erases the stored login type.
 */
package com.torsano.login

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.facebook.AccessToken
import com.facebook.Profile
import com.torsano.ApiManager
import com.torsano.AzarApplication
import com.torsano.base.delegates.BaseStore
import com.torsano.base.delegates.resultDelegate
import com.torsano.base.optional.Optional
import com.torsano.event.LogoutEvent
import com.torsano.manager.LoginRewardManager
import com.torsano.manager.ProfileImageManager
import com.torsano.model.UserProfileInfo
import com.torsano.repository.AttractedUserRepository
import com.torsano.repository.GemCountCache
import com.torsano.repository.HistoryRepository
import com.torsano.util.BadgeManager
import com.torsano.util.Navigator
import com.torsano.util.database.FriendDatabase
import com.torsano.util.database.MessageDatabase
import de.greenrobot.event.EventBus
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object LoginManager2 : BaseStore() {
    private val application: AzarApplication
        get() = AzarApplication.getInstance()

    private val loginPreferences: SharedPreferences by lazy {
        application.getSharedPreferences("PREFS_LOGIN", Context.MODE_PRIVATE)
    }

    /**
     * A null value removes the key; any other value stores its typeName, which the getter hands
     * back to LoginType.fromTypeName.
     */
    @JvmStatic
    var loginType: LoginType?
        get() = LoginType.fromTypeName(loginPreferences.getString("login_type", ""))
        set(value) = if (value == null) loginPreferences.edit().remove("login_type").apply() else loginPreferences.edit().putString("login_type", value.typeName).apply()

    @JvmStatic
    fun logoutAndShowLogin() {
        logout()
        // Clearing runs first, so the login screen opens with the stored user data already gone.
        AzarApplication.getInstance().startActivity(Navigator.loginIntent(AzarApplication.getInstance(), true))
    }

    fun logout() {
        clearFacebookProfile()

        val appContext = AzarApplication.getInstance()
        clearUserData(appContext)
    }

    private fun clearUserData(context: Application) {
        // Clears every key in PREFS_LOGIN, including login_type.
        loginPreferences.edit().clear().apply()

        (AzarApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        FriendDatabase.getInstance(context).clear()
        MessageDatabase.getInstance(context).deleteAll()

        ApiManager.setLocation(null)
        ApiManager.setAlternateLocation(null)

        // Posted while userProfileInfo and the caches below still hold the signed-in values, so a
        // handler that runs during the post sees the old state.
        EventBus.getDefault().post(LogoutEvent())

        BadgeManager.resetAll()

        userProfileInfo = null
        ApiManager.setInventoryItems(null)
        ApiManager.setNextPeriodicRewardTime(null)
        // Only the in-memory path is dropped; the per-user entry in PREFS_SETTING stays, so
        // getCachedImagePath can load it again for the same username.
        ProfileImageManager.clearCachedImagePath()

        GemCountCache.invalidate()
        HistoryRepository.refreshHistory()
        AttractedUserRepository.clearAttractedUsers()
        AttractedUserRepository.hasNew = false
        LoginRewardManager.clearLoginReward()

        // Reset token sentToken flag on logout
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sentTokenToServer", false).apply()
    }

    private fun clearFacebookProfile() {
        Profile.setCurrentProfile(null)
        AccessToken.setCurrentAccessToken(null)
    }

    private val userProfileInfoSubject: BehaviorSubject<Optional<UserProfileInfo>> = BehaviorSubject.createDefault(Optional.empty())
    /**
     * Shares the same subject instance with observeUserProfileInfo, viewed with a nullable element
     * type.
     */
    private val userProfileInfoDelegate = resultDelegate(51, userProfileInfoSubject as BehaviorSubject<Optional<UserProfileInfo?>>)

    @JvmStatic
    var userProfileInfo: UserProfileInfo? by userProfileInfoDelegate

    /**
     * The same value as userProfileInfo, under the name most callers use.
     */
    @JvmStatic
    fun getUserProfileInfo2(): UserProfileInfo? = userProfileInfo

    @JvmStatic
    fun observeUserProfileInfo(): Observable<Optional<UserProfileInfo>> = userProfileInfoSubject
}
