/*
 * Drives a photo through picking or capture, editing, a server check and upload, carrying the
 * current image in imageUri and routing each step by the request code that onActivityResult
 * switches on. Results for codes 10 and 11 go to ImageEditorActivity. Results for code 12, from
 * the camera screen or the editor, go to handleEditedImage, which resolves a file path and calls
 * uploadProfileImage. Permission requests use codes 0 and 1, and the retry after the answer never
 * asks again. After an upload attempt, profileUploaded decides whether finishWithProfileCheck
 * prompts for a photo before closing.
 */
package com.torsano.ui.friend;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.dramezo.api.service.UserProfileService;
import com.torsano.ApiManager;
import com.torsano.CameraPreStopActivity;
import com.torsano.ImageEditorActivity;
import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.common.ApiRequests;
import com.torsano.event.UserProfileChangedEvent;
import com.torsano.login.LoginManager2;
import com.torsano.manager.ProfileImageManager;
import com.torsano.model.UserProfileInfo;
import com.torsano.util.AlwaysFinishChecker;
import com.torsano.util.EmergencyNotice;
import com.torsano.util.FileUtils;
import com.torsano.util.Logger;
import com.torsano.util.PermissionUtils;
import com.torsano.util.ToastUtils;
import com.torsano.widget.AppDialog;
import com.torsano.widget.UserProfileImageView;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;

/**
 * Base for screens where the user picks or shoots a profile photo, edits it, has it checked by the
 * server and uploads it. Subclasses supply onUploadFinished and setContentLayout; onCreate calls
 * setContentLayout right after super.onCreate.
 */
public abstract class ProfileImageActivity extends LifecycleActivity  {

    private static final String LOG_TAG = ProfileImageActivity.class.getSimpleName();

    /**
     * Image currently being handled. It is set from the pick, camera or editor result, passed to
     * the editor, hashed before upload and kept across recreation under "UriImageFile".
     */
    Uri imageUri = null;

    protected UserProfileImageView profileImageView;

    /**
     * Set by applyProfileImage or setProfileUploaded; while false, finishWithProfileCheck asks
     * before closing.
     */
    private boolean profileUploaded = false;

    abstract protected void onUploadFinished(boolean uploadSuccessful, String profileFilePath);

    abstract protected void setContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(LOG_TAG, "onCreate " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Runs setContentLayout before any subclass code that follows its call to super.onCreate.
        setContentLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);

        // Cancelled or failed results are ignored and leave imageUri unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                case 11:
                    // A result without data keeps the previous imageUri, which is what the editor
                    // then receives.
                    if(data != null) {
                        imageUri = data.getData();
                    }
                    openImageEditor();
                    break;

                // 12 is shared by the camera and the image editor
                case 12:
                    if(data != null) {
                        imageUri = data.getData();
                    }
                    // Runs even when data is null; handleEditedImage then falls back to imageUri.
                    handleEditedImage(data);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the URI across recreation so a result that arrives after the activity is rebuilt
        // still has its image. The profile is saved as well, but onRestoreInstanceState reads back
        // only the URI.
        if (imageUri != null) {
            savedInstanceState.putParcelable("UriImageFile", imageUri);
        }

        UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo2();
        savedInstanceState.putSerializable("loginedUserProfile", userProfileInfo);

        Logger.logDebug(LOG_TAG, "onSaveInstanceState " + savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.logDebug(LOG_TAG, "onRestoreInstanceState " + savedInstanceState);
        Uri tempUri = savedInstanceState.getParcelable("UriImageFile");
        if (tempUri != null) {
            imageUri = tempUri;
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Lets subclasses mark that a profile photo already exists, which skips the prompt in
     * finishWithProfileCheck.
     */
    public void setProfileUploaded(boolean profileUploaded) {
        this.profileUploaded = profileUploaded;
    }

    public void showImageSourceDialog() {
        // The dialog opens only when AlwaysFinishChecker.shouldShowAlwaysFinishDialog returns
        // true.
        if(!AlwaysFinishChecker.shouldShowAlwaysFinishDialog(this)) {
            return;
        }

        String[] items = {getString(R.string.action_gallery), getString(R.string.action_camera)};
        AppDialog.Builder builder = new AppDialog.Builder(this);
        AppDialog dialog = builder.setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.dialog_title_edit_profile)
                .setItems(items, (d, item) -> {
                    // Item 0 is the gallery and any other item the camera, matching the order of
                    // items.
                    if (item == 0) {
                        openGallery(true);
                    } else {
                        openCamera(true);
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * With requestAutomatically false, a missing permission just returns, so the call from
     * onRequestPermissionsResult cannot start another request.
     */
    public void openCamera(boolean requestAutomatically) {
        String[] permission = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

        if (!PermissionUtils.hasPermissions(this, permission)) {
            if (requestAutomatically) {
                PermissionUtils.requestPermissions(this,
                        0, permission);
            }
            return;
        }

        Intent intent = new Intent(getApplicationContext(), CameraPreStopActivity.class);
        // Code 12 sends the camera result straight to handleEditedImage without passing through
        // the editor.
        startActivityForResult(intent, 12);
    }

    public void openGallery(boolean requestAutomatically) {
        String[] permission = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        if (!PermissionUtils.hasPermissions(this, permission)) {
            if (requestAutomatically) {
                PermissionUtils.requestPermissions(this,
                        1, permission);
            }
            return;
        }

        // If no app handles the pick intent, a toast is shown unless the activity is finishing.
        try {
            Intent cameraIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            cameraIntent.setType("image/*");
            // Code 11 routes the picked image into openImageEditor.
            startActivityForResult(cameraIntent, 11);
        } catch(ActivityNotFoundException e) {
            if(!isFinishing()) {
                ToastUtils.showToastRes(getApplicationContext(), R.string.gallery_activity_not_found, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission,
            int[] grantResults) {

        // grantResults is not read; openCamera and openGallery check the permissions again and
        // return quietly if they are still missing.
        switch (requestCode) {
            case 0:
                openCamera(false);
                break;
            case 1:
                openGallery(false);
                break;
            default:
                break;
        }
    }

    /**
     * Sends imageUri to the editor under "UriImageFile"; the editor's result comes back with code
     * 12.
     */
    protected void openImageEditor() {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("UriImageFile", imageUri);
        startActivityForResult(intent, 12);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void handleEditedImage(Intent data) {
        Bundle extras = data != null ? data.getExtras() : null;
        String profileFilePath = extras != null ? extras.getString("EditedImageFilePath") : null;
        if (profileFilePath == null && imageUri != null) {
            profileFilePath = imageUri.getPath();
        }

        if (profileFilePath != null) {
            uploadProfileImage(profileFilePath);
        } else {
            ToastUtils.showToast(getApplicationContext(),
                    getString(R.string.profile_fail_upload),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Hashes the file behind imageUri rather than profileFilePath and asks the server whether that
     * MD5 is admissible; an empty hash counts as not admissible.
     */
    private void uploadProfileImage(final String profileFilePath) {
        ApiRequests.observableOnIo(() -> {
            UserProfileService service = ApiRequests.getService(UserProfileService.class);

            Logger.logDebug(LOG_TAG, "Original URI: " + imageUri);
            String filePath = FileUtils.getFilePathFromUri(ProfileImageActivity.this, imageUri);
            Logger.logDebug(LOG_TAG, "Original file: " + filePath);
            String md5 = FileUtils.calculateMd5(filePath);
            Logger.logDebug(LOG_TAG, "MD5 Hash: " + md5);

            return !TextUtils.isEmpty(md5) && service.checkAdmissibleImage(md5);
        })
        .flatMap(isAdmissible -> {
            // Admissible images are uploaded and emit true. Any other result becomes an
            // UnsupportedOperationException, which the error handler treats as a rejected image.
            if(isAdmissible) {
                ProfileImageManager.uploadProfileImage(profileFilePath);
                return Observable.just(true);
            }
            return Observable.error(new UnsupportedOperationException("Failed to check MD5"));
        })
        .subscribe(successUpload -> {
                    applyProfileImage(profileFilePath);
                    onUploadFinished(true, profileFilePath);
                },
                throwable -> {
                    Logger.logDebugWithThrowable(LOG_TAG, "Upload failure. ", throwable);

                    // Only a rejection reports failure. Any other error, including one from
                    // hashing, the server check or the upload call, shows an error toast, still
                    // applies the image locally and reports success.
                    boolean uploadSuccessful = true;
                    if (throwable instanceof UnsupportedOperationException) {
                        ToastUtils.showToast(getApplicationContext(),
                                getString(R.string.profile_ban), Toast.LENGTH_LONG);
                        uploadSuccessful = false;
                    } else {
                        EmergencyNotice.showErrorToast(getApplicationContext(), R.string.profile_fail_upload, 100);
                        applyProfileImage(profileFilePath);
                    }
                    onUploadFinished(uploadSuccessful, profileFilePath);
        });
    }




    /**
     * Shows the new image unless the activity is finishing. It marks the profile as uploaded
     * either way and posts UserProfileChangedEvent so listeners such as FriendListFragment
     * refresh.
     */
    private void applyProfileImage(String profileFilePath) {
        if ((profileFilePath != null) && (!this.isFinishing())) {
            profileImageView.setProfile(profileFilePath, null);
        }

        profileUploaded = true;

        EventBus.getDefault().post(new UserProfileChangedEvent());
    }

    /**
     * Without an uploaded profile the user is asked first: yes reopens the image source dialog and
     * not now closes the screen. In both closing paths, returnNoticeIfUpdated sets RESULT_OK
     * before finish.
     */
    protected void finishWithProfileCheck(final boolean returnNoticeIfUpdated) {
        if (!profileUploaded) {
            AppDialog.Builder builder = new AppDialog.Builder(ProfileImageActivity.this);
            builder.setMessage(R.string.profile_required_close)
                    .setTitle(R.string.profile_no_profile)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, (d, item) -> {
                        d.cancel();
                        showImageSourceDialog();
                    })
                    .setNegativeButton(R.string.notnow, (d, item) -> {
                        if (returnNoticeIfUpdated) {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    });

            AppDialog dialog = builder.create();
            dialog.show();
        }
        else {
            if (returnNoticeIfUpdated) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

}
