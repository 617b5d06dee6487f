/*
 * Uploads a profile image file on the background worker and then records the outcome on the cached
 * user profile. doWork performs the upload, and onResult routes the error or result to
 * onUploadFinished. That method marks the image state as uploaded or not uploaded.
 */
package com.torsano;

import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.FileNotFoundException;
import com.dramezo.api.service.UserProfileService;
import com.torsano.login.LoginManager2;
import com.torsano.model.UserProfileInfo;

import java.io.IOException;

import static com.torsano.util.Logger.logDebug;

public class ProfileImageUploadTask extends ServiceAsyncTask {
    private static final String TAG = ProfileImageUploadTask.class.getSimpleName();
    /**
     * File name and type are logged and, with the path, passed to the upload request.
     */
    final String fileName, fileType, filePath;

    public ProfileImageUploadTask(final String fileName, final String fileType, final String filePath) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.filePath = filePath;
    }
    
    @Override
    protected Object doWork() throws Exception {
        // Any exception thrown here is expected to arrive as the error argument of onResult.
        return uploadImage();
    }
    
    @Override
    protected void onResult(Exception error, Object result) {
        onUploadFinished(error, (Void) result);
    }

    /**
     * Returns null on success; only the absence of an exception signals that the upload worked.
     */
    protected Void uploadImage() throws AuthenticationException, IOException, FileNotFoundException {
        UserProfileService userProfileService = ApiManager.createApiProxy(UserProfileService.class);
        logDebug(TAG, "update UserProfileImage: " + fileName + ", " + fileType);
        userProfileService.updateUserProfileImage(new FileInfo(fileName, fileType, filePath));

        return null;
    }
    
    protected void onUploadFinished(Exception error, Void result) {
        // With no cached profile there is nothing to update, so both branches do nothing.
        UserProfileInfo userInfo = LoginManager2.getUserProfileInfo2();

        if (error != null) {
            if (userInfo != null) {
                // The profile is immutable here: a builder copy with the new state replaces the
                // stored one.
                UserProfileInfo modified = userInfo.toBuilder().setProfileImageState("NOT_UPLOADED").build();
                LoginManager2.setUserProfileInfo(modified);
            }
        } else {
            if (userInfo != null) {
                UserProfileInfo modified = userInfo.toBuilder().setProfileImageState("OK").build();
                LoginManager2.setUserProfileInfo(modified);
            }
        }
    }

}
