/*
 * After the S3 upload succeeds, hands bucket, object name and file hash to ProfileImageUploadTask
 * on the thread pool without waiting for it.
 */
package com.torsano.util.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.torsano.ProfileImageUploadTask;

import java.util.UUID;

public class AsyncFileUploader extends FileUploader {

    public AsyncFileUploader(Context context, String filePath) {
        super(context, filePath);
    }

    @Override
    protected String getBucketName() {
        return uploadInfo.getBucketName();
    }

    @Override
    protected String getObjectName() {
        // Every name ends in .jpg whatever the file type, and a fresh UUID is drawn on each upload
        // attempt.
        return uploadInfo.getObjectPrefix() + UUID.randomUUID().toString() + ".jpg";
    }

    @Override
    protected void onUploaded() {
        new ProfileImageUploadTask(bucketName, objectName, fileHash).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
