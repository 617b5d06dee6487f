/*
 * Lets a new user add a profile photo after sign-up and then leave for the main screen.
 * ProfileImageUploader does the picking and uploading, gets this activity's permission and
 * activity results, and reports back through an UploadCallback. On a successful upload, that
 * callback shows the image and sets uploadCompleted on a ProfileViewModel taken from getState.
 * getStateHolder reads that flag to report one of two analytics screens on each resume, and also
 * after a successful upload while resumed. Every exit, back included, opens MainActivity in a
 * fresh task.
 */
package com.torsano.ui.signup

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import com.torsano.MainActivity
import com.torsano.analytics.Analytics
import com.torsano.analytics.parameter.ScreenName
import com.torsano.android.R
import com.torsano.databinding.ProfileImageUploadBinding
import com.torsano.base.ActivityLifecycle
import com.torsano.base.LifecycleActivity
import com.torsano.util.Logger

class ProfileImageUploadActivity : LifecycleActivity() {

    private lateinit var binding: ProfileImageUploadBinding
    private lateinit var profileUploadHelper: ProfileImageUploader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
    }

    private fun initViews() {
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_profile_image_upload)
        binding.activity = this

        // getStateHolder looks up the same class through getState to read uploadCompleted.
        val profileViewModel = getState(ProfileViewModel::class.java)
        binding.viewModel = profileViewModel

        profileUploadHelper = ProfileImageUploader(this, object : ProfileImageUploader.UploadCallback() {
            override fun onUploadResult(success: Boolean, path: String?) {
                Logger.logDebug("ProfileImageUploadActivity", "onEditCompleted, result = $success")

                // A failed upload or a missing path leaves both the image and the flag unchanged.
                if (success && path != null) {
                    binding.profileImage.setProfile(path, null)
                    profileViewModel.uploadCompleted = true

                    // Reports the new screen at once only while resumed; otherwise the next
                    // onResume reports it through getStateHolder.
                    if (ActivityLifecycle.RESUME.intersects(currentState)) {
                        getStateHolder()
                    }
                }
            }

            override fun onPickStarted() {
                Analytics.updateScreen(0, ScreenName.MY_PROFILE_PHOTO_ADD)
            }
        })

        // The image and the edit button open the same source dialog.
        binding.profileImage.setOnClickListener({
                                                    profileUploadHelper.showImageSourceDialog()
                                                })

        binding.editButton.setOnClickListener({
                                                  profileUploadHelper.showImageSourceDialog()
                                              })

        // Leaving does not wait for an upload; both this button and the extra text go straight to
        // the main screen.
        binding.submitButton.setOnClickListener { navigateToMain() }

        binding.extraInfoText.setOnClickListener { navigateToMain() }
    }

    override fun onResume() {
        super.onResume()
        getStateHolder()
    }

    /**
     * Called from onResume and from the upload callback; chooses the screen name from
     * uploadCompleted.
     */
    fun getStateHolder() {
        getState(ProfileViewModel::class.java).run {
            Analytics.updateScreen(
                0,
                if (uploadCompleted) {
                    ScreenName.MORE_INFORMATION_PHOTO
                } else {
                    ScreenName.MORE_INFORMATION_PHOTO_NONE
                }
            )
        }
    }

    /**
     * Back does not return to earlier sign-up screens; it goes to main like the other exits.
     */
    override fun onBackPressed() {
        navigateToMain()
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the current task before MainActivity starts,
        // so the sign-up screens leave the back stack; finish then ends this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permission results go to the uploader, which handles the permissions it needs.
        profileUploadHelper.handleRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes every activity result to the uploader unchanged.
        profileUploadHelper.handleActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    companion object
}
