/*
 * Uploads a file, then passes its bucket, object name and hash to an RxJava Consumer and deletes
 * the local copy; failures show the base error toast.
 */
package com.torsano.util.upload;

import android.content.Context;

import com.dramezo.api.dto.FileInfo;
import com.torsano.util.Logger;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.UUID;

public class CallbackFileUploader extends FileUploader {

    public interface UploadListener {
        void onSuccess();
        void onFailure();
    }

    private final Consumer<FileInfo> listener;
    private final UploadListener uploadListener;

    public CallbackFileUploader(Context context, String filePath, Consumer<FileInfo> listener) {
        super(context, filePath);
        this.listener = listener;
        this.uploadListener = null;
    }

    @Override
    protected String getBucketName() {
        return uploadInfo.getBucketName();
    }

    @Override
    protected String getObjectName() {
        return uploadInfo.getObjectPrefix() + UUID.randomUUID().toString() + ".jpg";
    }

    @Override
    protected void onUploaded() {
        try {
            // Consumer.accept declares Exception, so it is rethrown unchecked; if the listener
            // throws, the local file is not deleted.
            listener.accept(new FileInfo(this.bucketName, this.objectName, this.fileHash));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (filePath != null) {
            // A failed delete is silent; only a successful one is logged.
            if (new File(filePath).delete()) {
                Logger.logDebug(logTag, "deleted " + filePath);
            }
        }

        if (uploadListener != null) {
            uploadListener.onSuccess();
        }
    }

    @Override
    protected void showError() {
        // Keeps the base toast, then reports failure to uploadListener when one is set.
        super.showError();

        if (uploadListener != null) {
            uploadListener.onFailure();
        }
    }
}
