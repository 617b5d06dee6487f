/*
 * Uploads one local file to S3 in two chained background steps. upload() checks the file exists,
 * then S3InfoTask gets bucket, prefix and temporary AWS credentials from a SharedPreferences cache
 * or from ThirdPartyService, stores them in uploadInfo and starts UploadTask. UploadTask takes
 * bucket and object name from the subclass, hashes the file and puts it; success calls onUploaded
 * on the main thread, failure clears the cached credentials and restarts upload() at most twice.
 * Subclasses read the shared fields in onUploaded.
 */
package com.torsano.util.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dramezo.api.dto.AwsTemporaryToken;
import com.dramezo.api.dto.S3UploadInfo;
import com.dramezo.api.service.ThirdPartyService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.base.thread.MainThreadHandler;
import com.torsano.util.EmergencyNotice;
import com.torsano.util.FileUtils;
import com.torsano.util.Logger;
import com.torsano.util.jsonrpc.JsonUtil;
import com.torsano.util.s3.S3Uploader;

import java.io.File;

public abstract class FileUploader {
    private class S3InfoTask extends AsyncTask<Void, Void, S3UploadInfo> {

        @Override
        protected S3UploadInfo doInBackground(Void... params) {
            Logger.logDebug(logTag, "query S3 upload info");

            S3UploadInfo result = null;
            ObjectMapper mapper = new ObjectMapper();
            // The mapper is only used to write the fetched info to JSON for the cache.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Seconds since the epoch, the unit the cache time is stored and compared in.
            long timestamp = System.currentTimeMillis() / 1000;

            try {
                SharedPreferences pref = null;

                if (appContext != null) {
                    pref = appContext.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);

                    // the cached upload info is reused for up to 18 hours
                    if (pref != null && timestamp - pref.getLong("PREFS_AWS_TOKEN_EXPIRE", 0) < 18 * 3600) {
                        // Example: info saved at t=1,000,000 is reused until t=1,064,799; an
                        // expiry of 0, as set by clearTokenCache, always fails the test and forces
                        // a fresh request.
                        String json = pref.getString("PREFS_AWS_TOKEN", null);

                        if (json != null) {
                            result = JsonUtil.fromJson(json, S3UploadInfo.class);
                        }
                    }
                }

                if (result == null) {
                    ThirdPartyService api = ApiManager.createApiProxy(ThirdPartyService.class);
                    result = api.getS3UploadInfo();

                    String json = mapper.writeValueAsString(result);
                    if (pref != null && json != null) {
                        // The stored time is when the info was fetched, so the window counts from
                        // that fetch.
                        pref.edit().putString("PREFS_AWS_TOKEN", json).apply();
                        pref.edit().putLong("PREFS_AWS_TOKEN_EXPIRE", timestamp).apply();
                    }
                }
            } catch (Exception e) {
                Logger.logDebug(logTag, "Exception while query S3 upload info");
                e.printStackTrace();
                // showError posts its toast to the main thread, so it may be called here.
                // Returning null makes onPostExecute do nothing, so a failed info lookup is not
                // retried.
                showError();
                return null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(S3UploadInfo result) {
            if (result != null) {
                Logger.logDebug(logTag, "query result: " + result.toString());
                uploadInfo = result;
                // Runs on the main thread; the upload starts only once uploadInfo is set here.
                new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    protected class UploadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Logger.logDebug(logTag, "s3 put object start");

            if (uploadInfo == null) {
                return false;
            }

            AwsTemporaryToken token = uploadInfo.getAwsTemporaryToken();

            // Names are recomputed on every attempt, so subclasses drawing a UUID get a new object
            // name per retry.
            bucketName = getBucketName();
            objectName = getObjectName();
            fileHash = FileUtils.calculateMd5(filePath);

            try {
                S3Uploader uploader = new S3Uploader(
                        token.getAccessKeyId(),
                        token.getSecretAccessKey(),
                        token.getSessionToken());

                Logger.logDebug(logTag, "before S3 upload");
                // The last five characters fit .jpeg; e.g. photo.png gives o.png, which still ends
                // with .png. A path under five characters throws and is caught below as a failed
                // upload.
                String ext = filePath.substring(filePath.length() - 5).toLowerCase();
                String contentType = "application/octet-stream";
                if (ext.endsWith(".jpg") || ext.endsWith(".jpeg")) {
                    contentType = "image/jpeg";
                } else if (ext.endsWith(".png")) {
                    contentType = "image/png";
                } else if (ext.endsWith(".gif")) {
                    contentType = "image/gif";
                }
                uploader.upload(bucketName, objectName, new File(filePath), contentType);
                Logger.logDebug(logTag, "after S3 upload");
            } catch (Exception e) {
                Logger.logDebugWithThrowable(logTag, "s3 upload fail", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so onUploaded and retryUpload are called there.
            if (!result) {
                Logger.logDebug(logTag, "s3 upload fail: result returns null");
                retryUpload();
            }
            else {
                Logger.logDebug(logTag, "s3 upload sucess: " + objectName);
                onUploaded();
            }
        }
    }

    /** Log tag for FileUploader class */
    protected static final String logTag = FileUploader.class.getSimpleName();

    protected final String filePath;

    protected S3UploadInfo uploadInfo;
    protected String bucketName = null;
    protected String objectName = null;
    protected String fileHash;
    /**
     * Counts restarts after failed uploads and is never reset, so one instance gets at most two
     * restarts in total.
     */
    protected int retryCount = 0;
    protected Context appContext;

    public FileUploader(Context context, String filePath) {
        appContext = context.getApplicationContext();
        this.filePath = filePath;
    }

    protected abstract String getBucketName();
    protected abstract String getObjectName();
    protected abstract void onUploaded();

    protected void showError() {
        MainThreadHandler.getInstance().post(
                () -> EmergencyNotice.showErrorToast(ApiManager.getAppContext(), R.string.error_network, 400)
        );
    }

    public void upload() {
        if (filePath == null) {
            showError();
        }
        else if (!isFileAvailable(filePath)) {
            showError();
        }
        else {
            new S3InfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected boolean isFileAvailable(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    private void clearTokenCache() {
        SharedPreferences pref = appContext.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);

        if (pref != null) {
            // An expiry of 0 puts the cached info past the 18-hour window, so the next S3InfoTask
            // fetches fresh info.
            pref.edit().putLong("PREFS_AWS_TOKEN_EXPIRE", 0).apply();
        }
    }

    private void retryUpload() {
        if (appContext != null) {
            // Example: the first failure moves retryCount from 0 to 1 and restarts, the second to
            // 2 and restarts, the third shows the error, giving at most three upload attempts.
            if (retryCount >= 2) {
                Logger.logError(logTag, "AWS upload failed.");
                showError();
            } else {
                ++retryCount;
                clearTokenCache();
                upload();
            }
        }

    }
}
