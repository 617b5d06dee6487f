/*
 * Lets the user pick a profile photo from the gallery or the camera, sends it through
 * ImageEditorActivity, then checks the edited file with the server and uploads it. Every step
 * starts with startActivityForResult or a permission request on the given activity, so the host
 * activity must pass its onActivityResult and onRequestPermissionsResult calls to
 * handleActivityResult and handleRequestPermissionsResult. Request codes form a chain: 1 (gallery)
 * or 2 (camera) leads to 12 (editor), and the editor's result path starts the upload.
 * cameraImageFile holds the camera's output file from launchCamera until the request-2 result
 * arrives.
 */
package com.torsano.ui.signup

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.dramezo.api.service.UserProfileObservables
import com.torsano.ImageEditorActivity
import com.torsano.android.R
import com.torsano.base.thread.AppSchedulers
import com.torsano.manager.ProfileImageManager
import com.torsano.util.EmergencyNotice
import com.torsano.util.FileUtils
import com.torsano.util.Logger
import com.torsano.util.PermissionUtils
import com.torsano.util.TempFiles
import com.torsano.util.ToastUtils
import com.torsano.widget.AppDialog
import io.reactivex.Completable
import java.io.File

class ProfileImageUploader(
        private val activity: Activity,
        private val callback: UploadCallback?
) {
    companion object {

    }

    /**
     * Every hook has an empty default body, so a caller overrides only the ones it needs; the
     * callback itself may be null, so each call goes through ?.
     */
    abstract class UploadCallback {
        /**
         * 이미지를 선택하는 창이 열릴때 호출함
         */
        open fun onPickStarted() {}

        /**
         * The shown code calls this only with success = true and the edited file's path; on
         * failure a toast is shown instead.
         */
        open fun onUploadResult(success: Boolean, path: String?) {}
    }

    /**
     * Kept in a field because the camera writes into this file and sends back no data.
     * launchCamera sets it, and the request-2 result reads it and then clears it.
     */
    private var cameraImageFile: File? = null
    private var pendingRequestCode: Int = 0

    fun showImageSourceDialog() {
        val labels = arrayOf<CharSequence>(
                activity.getString(R.string.action_gallery),
                activity.getString(R.string.action_camera)
        )

        AppDialog.Builder(activity)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.dialog_title_add_photo)
                .setItems(labels, DialogInterface.OnClickListener { _, which ->

                    when (which) {
                        // The item index follows the order of labels: 0 is the gallery, and any
                        // other index opens the camera path.
                        0 -> openGallery()
                        else -> checkCameraPermission()
                    }
                }).create().show()
    }

    private fun openGallery() {
        // Fires before the launch, so it is called even when no gallery app exists and the toast
        // is shown.
        callback?.onPickStarted()
        try {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            activity.startActivityForResult(intent, 1)
            pendingRequestCode = 1

        } catch(_: ActivityNotFoundException) {
            ToastUtils.showToast(activity, "gallery app not found", Toast.LENGTH_SHORT)
        }
    }

    private fun checkCameraPermission() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if(!PermissionUtils.hasPermissions(activity, permissions)) {
            // Permission request code 1 matches the branch in handleRequestPermissionsResult.
            // Permission results arrive through a separate callback, so this does not clash with
            // activity request code 1.
            PermissionUtils.requestPermissions(activity, 1, permissions)

        } else {
            launchCamera()
        }
    }

    private fun launchCamera() {
        Logger.logDebug("ProfileImageUploadHelper", "launchCamera")
        callback?.onPickStarted()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val imageFile = TempFiles.createTempFile()
        // Set before the launch. If no camera app is found, the field keeps this file until the
        // next request-2 result.
        cameraImageFile = imageFile
        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws.
        val tmpImageFileUri = FileProvider.getUriForFile(activity, "com.torsano.android.provider", imageFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageFileUri)
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        // The ClipData together with the grant flags lets the camera app write to the content URI.
        intent.clipData = ClipData.newUri(activity.contentResolver, "", tmpImageFileUri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivityForResult(intent, 2)
            pendingRequestCode = 2

        } catch(_: ActivityNotFoundException) {
            ToastUtils.showToast(activity, "camera app not found", Toast.LENGTH_SHORT)
        }
    }

    /**
     * @return true, if the request was handled by this.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Logger.logDebug("ProfileImageUploadHelper", "handleActivityResult: requestCode = $requestCode, resultCode = $resultCode")

        // Returns true for codes 1, 2 and 12 even when the user cancels, which tells the host the
        // result was consumed. Any other code returns false so the host can handle it.
        return when(requestCode) {
            1 -> {
                if(resultCode == Activity.RESULT_OK && data != null) {
                    // A null URI in the result skips the editor and does nothing else.
                    data.data?.let(::openImageEditor)
                }
                true
            }

            2 -> {
                if(resultCode == Activity.RESULT_OK) {
                    cameraImageFile?.let {f ->
                        if(f.exists()) {
                            openImageEditor(Uri.fromFile(f))
                        }
                    }
                }
                // Cleared whatever the result code was, so a later result cannot reuse an old
                // file.
                cameraImageFile = null

                true
            }

            12 -> {
                if(resultCode == Activity.RESULT_OK) {
                    val filePath = data?.extras?.getString("EditedImageFilePath")
                    Logger.logDebug("ProfileImageUploadHelper", "REQUESTCODE_IMAGE_EDIT filePath = $filePath")
                    // checkNotNull throws IllegalStateException if the editor returns OK without
                    // the path extra.
                    uploadProfileImage(checkNotNull(filePath))
                }
                true
            }

            else -> false
        }
    }

    /**
     * Computes the file's MD5 and asks the server whether that image is allowed. True leads to the
     * upload; false becomes an UnsupportedOperationException, which the error handler shows as the
     * ban toast. Any other error shows the generic failure toast.
     */
    private fun uploadProfileImage(path: String) {

        val md5 = FileUtils.calculateMd5(path)

        Logger.logDebug("ProfileImageUploadHelper", "uploadProfileImage MD5 Hash: $md5")

        UserProfileObservables.checkAdmissibleImage(md5)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMapCompletable { result ->
                if(result) {
                    ProfileImageManager.uploadProfileImage(path)
                    Completable.complete()
                } else {
                    Completable.error(UnsupportedOperationException("Failed to check MD5"))
                }
            }
            .observeOn(AppSchedulers.mainScheduler())
            .subscribe(
                {
                    callback?.onUploadResult(true, path)
                    ProfileImageManager.updateProfileStatus(path, path)

                },
                {
                    Logger.logDebug("ProfileImageUploadHelper", "uploadProfileImage#onError, $it")
                    // This exception type marks the rejected-image case created in
                    // flatMapCompletable above.
                    if(it is UnsupportedOperationException) {
                        ToastUtils.showToast(activity.applicationContext, activity.getString(R.string.profile_ban), Toast.LENGTH_LONG)

                    } else {

                        EmergencyNotice.showErrorToast(activity.applicationContext,
                            R.string.profile_fail_upload, 100
                        )

                    }
                }
            )
    }

    /**
     * The editor reads the URI under "UriImageFile" and reports back as request 12, with the
     * edited path under "EditedImageFilePath".
     */
    private fun openImageEditor(fileUri: Uri) {
        val intent = Intent(activity, ImageEditorActivity::class.java)
        intent.putExtra("UriImageFile", fileUri)
        activity.startActivityForResult(intent, 12)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.logDebug("ProfileImageUploadHelper", "handleRequestPermissionsResult: requestCode = $requestCode")
        when(requestCode) {
            1 -> {
                // Checks the current permission state rather than grantResults. A denial is only
                // logged, and other request codes are ignored.
                if(PermissionUtils.hasPermissions(activity, arrayOf(Manifest.permission.CAMERA))) {
                    launchCamera()

                } else {
                    Logger.logDebug("ProfileImageUploadHelper", "permission denied")
                }
            }
        }
    }
}
