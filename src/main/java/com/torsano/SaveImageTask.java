/*
 * Copies an image referenced by a Uri into the app's pictures directory in the background and
 * reports the new file path to a Callback. saveImageToGallery first caches the Uri's content in a
 * local file, checks that external storage is mounted and creates the pictures directory if
 * needed. It then copies the cached file under a time-stamped name. Each failed step logs and
 * returns null, which notifyResult turns into onError, while a returned path leads to onSuccess.
 */
package com.torsano;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.torsano.util.FileUtils;
import com.torsano.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveImageTask extends ServiceAsyncTask {

    private static final String TAG = SaveImageTask.class.getSimpleName();

    /**
     * Assigned from the params during saveImageToGallery; it stays null when the params are
     * missing, and then nobody is notified.
     */
    Callback callback;

    /** Listener for saving image being done. */
    public interface Callback {
        /** Called when the image saving is done successfully. */
        void onSuccess(String result);

        /** Called when any error occurs during image saving. */
        void onError();
    }

    @Override
    protected void onResult(Exception exception, Object result) {
        String fullSizeImageUrl = (String) result;
        notifyResult(exception, fullSizeImageUrl);
    }

    @Override
    protected Object doWork() throws Exception {
        return saveImageToGallery();
    }

    // Save an image to a gallery as a file
    protected String saveImageToGallery() throws Exception {
        SaveImageParams params = (SaveImageParams) getParams()[0];
        if (params == null) {
            Logger.logError(TAG, "Error: imageSaveParams is null!");
            return null;
        }

        Context context = params.getContext();
        Uri uri = params.getUri();
        callback = params.getCallback();

        if (context == null || uri == null || callback == null) {
            Logger.logError(TAG, "Error: At least one necessary parameter is null!");
            return null;
        }

        // Check whether the file exists
        File cachedFile = FileUtils.cacheImageFromUri(context, uri);
        // A null or missing cached file stops the save before external storage is checked.
        if (cachedFile == null || !cachedFile.exists()) {
            Logger.logDebug(TAG, "Could not identify the source file!");
            return null;
        }

        // Check whether external storage state is fine
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Logger.logError(TAG, "Error: Storage is not mounted!");
            return null;
        }

        // Check whether the directory exists
        File photoDirectory = StoragePaths.picturesDir;
        // mkdirs also creates missing parent directories; if it fails, the save ends with null.
        if (!photoDirectory.exists()) {
            if (!photoDirectory.mkdirs()) {
                Logger.logError(TAG, "Error: failed to create the directory! path = "
                        + photoDirectory.getAbsolutePath());
                return null;
            }
        }

        // The stamp has 14 digits and one-second resolution, so names take the form IMG followed
        // by 14 digits and .jpg, and two saves within the same second target the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date());
        File newImageFile = new File(photoDirectory.getAbsolutePath()
                + File.separator + "IMG"
                + timeStamp
                + ".jpg");

        // copyFile reports failure through its boolean result, and a false result becomes onError.
        boolean result = FileUtils.copyFile(cachedFile, newImageFile);
        if (!result) {
            Logger.logError(TAG, "Error: Failed to copy the file!");
            return null;
        }

        // The absolute path of the copy is the success value passed to onSuccess.
        return newImageFile.getAbsolutePath();
    }

    protected void notifyResult(Exception exception, String result) {
        if (exception != null || result == null) {
            // Something wrong while loading.
            if (exception != null) {
                exception.printStackTrace();
            }
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
