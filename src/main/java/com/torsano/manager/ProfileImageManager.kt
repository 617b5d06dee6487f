/*
 * Tracks the local file last chosen as the profile image and points the signed-in profile's image
 * URLs at it. The path lives in the volatile cachedImagePath and in PREFS_SETTING under a key made
 * of PREFS_PROFILE_IMAGE_CACHE plus the username. getCachedImagePath fills memory from that key
 * when memory is empty, and validateCachedImage drops the path from both places once the file no
 * longer exists. uploadProfileImage starts the upload, stores the path, then rewrites
 * LoginManager2.userProfileInfo through updateProfileStatus.
 */
package com.torsano.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.torsano.AzarApplication
import com.torsano.login.LoginManager2
import com.torsano.util.Logger
import com.torsano.util.upload.AsyncFileUploader
import java.io.File

object ProfileImageManager {
    private val preferences: SharedPreferences = AzarApplication.getInstance().getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE)
    @Volatile
    private var cachedImagePath: String? = null

    @JvmStatic
    fun clearCachedImagePath() {
        cachedImagePath = null
    }

    @JvmStatic
    fun updateProfileStatus(uriForUpload: String?, thumbnailUriForUpload: String?) {
        val userProfileInfo = LoginManager2.userProfileInfo
        if (userProfileInfo != null) {
            var infoBuilder = userProfileInfo.toBuilder()
                    .setProfileImageUrl(uriForUpload)
                    .setThumbnailImageUrl(thumbnailUriForUpload)
            // The state becomes OK only for a non-empty URL; a null or empty one still overwrites
            // both URLs but leaves the previous state.
            if (!TextUtils.isEmpty(uriForUpload)) {
                infoBuilder = infoBuilder.setProfileImageState("OK")
            }
            LoginManager2.userProfileInfo = infoBuilder.build()
        }
    }

    @JvmStatic
    @Synchronized
    fun uploadProfileImage(path: String?) {
        AsyncFileUploader(AzarApplication.getInstance(), path).upload()
        cachedImagePath = path
        Logger.logDebug(
                "UserProfileImageManager",
                "Upload File ${path!!}")
        val userProfileInfo = LoginManager2.userProfileInfo
        if (userProfileInfo != null) {
            // Throws IllegalStateException for a profile without a username, before the preference
            // is written.
            val username = checkNotNull(userProfileInfo.username)
            Logger.logDebug("UserProfileImageManager", "Put Preference String PREFS_PROFILE_IMAGE_CACHE$username")
            preferences.edit().putString("PREFS_PROFILE_IMAGE_CACHE" + username, cachedImagePath).apply()
            // Reading back through getCachedImagePath checks the file: for an existing /a.jpg both
            // URLs become /a.jpg with state OK, while a missing file clears the path, removes the
            // key and passes null for both.
            updateProfileStatus(getCachedImagePath(), getCachedImagePath())
        }
    }

    @JvmStatic
    fun getCachedImagePath(): String? {
        var path: String? = null
        if (cachedImagePath != null) {
            validateCachedImage()
            path = cachedImagePath
        } else {
            val userProfileInfo = LoginManager2.userProfileInfo
            if (userProfileInfo != null) {
                val username = userProfileInfo.username
                // For username u1 this reads the key PREFS_PROFILE_IMAGE_CACHEu1.
                cachedImagePath = preferences.getString("PREFS_PROFILE_IMAGE_CACHE" + username, null)
                Logger.logDebug("UserProfileImageManager", "Get Preference String PREFS_PROFILE_IMAGE_CACHE" + username)
                validateCachedImage()
                path = cachedImagePath
            }
        }
        return path
    }

    private fun validateCachedImage() {
        if (cachedImagePath != null) {
            val path = cachedImagePath!!
            if (!File(path).exists()) {
                cachedImagePath = null
                val userProfileInfo = LoginManager2.userProfileInfo
                if (userProfileInfo != null) {
                    // The key is removed only while a profile is set; with none, only the
                    // in-memory copy is cleared.
                    preferences.edit().remove("PREFS_PROFILE_IMAGE_CACHE" + userProfileInfo.username).apply()
                }
            }
        }
    }

    @JvmStatic
    fun reuploadCachedImage() {
        // With no valid cached path, nothing is uploaded.
        val path = getCachedImagePath() ?: return
        uploadProfileImage(path)
    }
}
