/*
 * Uploads a local image file to S3 synchronously, retrying the transfer when it fails. uploadSync
 * gets S3 upload info (bucket, object prefix and temporary AWS credentials), first from a
 * SharedPreferences cache and otherwise from the remote service, and writes it back to the cache.
 * It then sets the inherited uploadInfo, bucketName, objectName and fileHash fields before the
 * transfer. getBucketName and getObjectName read uploadInfo, so they give valid results only after
 * uploadSync has assigned it. A successful upload returns a FileInfo built from those fields;
 * errors call showError and return null.
 */
package com.torsano.util.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramezo.api.dto.AwsTemporaryToken;
import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.S3UploadInfo;
import com.dramezo.api.service.ThirdPartyService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.ApiManager;
import com.torsano.util.FileUtils;
import com.torsano.util.Logger;
import com.torsano.util.jsonrpc.JsonUtil;
import com.torsano.util.s3.S3Uploader;

import java.io.File;
import java.util.UUID;

public class RetryFileUploader extends FileUploader {

    public RetryFileUploader(Context context, String filePath) {
        super(context, filePath);
    }

    @Override
    protected String getBucketName() {
        return uploadInfo.getBucketName();
    }

    @Override
    protected String getObjectName() {
        String ext = ".jpg";
        // Only the last four characters are checked, lowercased, so the path needs at least four
        // characters; for example "shot.PNG" yields ".png", while "a.jpeg" or "a.bmp" falls back
        // to ".jpg".
        final String filePathExt = filePath.substring(filePath.length() - 4).toLowerCase();
        if (filePathExt.endsWith(".png")) {
            ext = ".png";
        } else if (filePathExt.endsWith(".gif")) {
            ext = ".gif";
        }
        // A fresh random UUID on each call means each attempt in uploadSync writes to a new object
        // name under the prefix.
        return uploadInfo.getObjectPrefix() + UUID.randomUUID().toString() + ext;
    }

    /**
     * Empty hook; uploadSync calls it after a successful transfer and before building the result.
     */
    @Override
    protected void onUploaded() {
    }


    public FileInfo uploadSync() {
        FileInfo fileInfo;

        // If the file is not available, no service call is made; the error is shown and null
        // returned.
        if (isFileAvailable(filePath)) {
            int i = 0;
            // only a failed upload counts as a retry
            while (i <= 2) {
                Logger.logDebug(logTag, "Getting S3 information...");

                S3UploadInfo s3UploadInfo = null;
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Seconds, matching the stored expiry stamp used below.
                long timestamp = System.currentTimeMillis() / 1000;

                try {
                    SharedPreferences pref = null;

                    if (appContext != null) {
                        pref = appContext.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);

                        // Cached info is reused only if it was stored less than 18 hours (64800
                        // seconds) ago; a missing stamp defaults to 0, which makes the difference
                        // far larger, so a fresh fetch happens.
                        if (pref != null && timestamp - pref.getLong("PREFS_AWS_TOKEN_EXPIRE", 0) < 18 * 3600) {
                            String json = pref.getString("PREFS_AWS_TOKEN", null);

                            if (json != null) {
                                s3UploadInfo = JsonUtil.fromJson(json, S3UploadInfo.class);
                            }
                        }
                    }

                    if (s3UploadInfo == null) {
                        ThirdPartyService api = ApiManager.createApiProxy(ThirdPartyService.class);
                        s3UploadInfo = api.getS3UploadInfo();
                    }

                    // Whichever source supplied the info, it is written back and stamped with the
                    // current time.
                    String json = mapper.writeValueAsString(s3UploadInfo);
                    if (pref != null && json != null) {
                        pref.edit().putString("PREFS_AWS_TOKEN", json).apply();
                        pref.edit().putLong("PREFS_AWS_TOKEN_EXPIRE", timestamp).apply();
                    }

                    if (s3UploadInfo != null) {
                        Logger.logDebug(logTag, "Got S3 information: " + s3UploadInfo.toString());
                        uploadInfo = s3UploadInfo;
                        AwsTemporaryToken token = uploadInfo.getAwsTemporaryToken();

                        bucketName = getBucketName();
                        objectName = getObjectName();
                        // These three fields feed the FileInfo returned on success.
                        fileHash = FileUtils.calculateMd5(filePath);

                        S3Uploader uploader = new S3Uploader(
                                token.getAccessKeyId(),
                                token.getSecretAccessKey(),
                                token.getSessionToken());

                        try {
                            // Five characters are taken so the ".jpeg" suffix fits; for "b.JPEG"
                            // this gives ".jpeg" and image/jpeg, while an unknown extension stays
                            // application/octet-stream.
                            String ext = filePath.substring(filePath.length() - 5).toLowerCase();
                            String contentType = "application/octet-stream";
                            if (ext.endsWith(".jpg") || ext.endsWith(".jpeg")) {
                                contentType = "image/jpeg";
                            } else if (ext.endsWith(".png")) {
                                contentType = "image/png";
                            } else if (ext.endsWith(".gif")) {
                                contentType = "image/gif";
                            }

                            Logger.logDebug(logTag, "Upload to S3 starts...");
                            uploader.upload(bucketName, objectName, new File(filePath), contentType);
                            Logger.logDebug(logTag, "Upload to S3 completed! - bucketName = " + bucketName + ", objectName = " + objectName);
                            onUploaded();

                            fileInfo = new FileInfo(this.bucketName, this.objectName, this.fileHash);
                            return fileInfo;
                        } catch (Exception e) {
                            Logger.logDebugWithThrowable(logTag, "Retrying upload to S3...", e);

                            // 캐쉬된 s3 token을 버린다.
                            if (pref != null) {
                                // Zeroing the stamp makes the next attempt fail the 18-hour check
                                // and fetch new credentials from the service.
                                pref.edit().putLong("PREFS_AWS_TOKEN_EXPIRE", 0).apply();
                            }
                            ++i;
                        }
                    }
                } catch (Exception e) {
                    // Failures outside the transfer itself, such as reading prefs, calling the
                    // service or hashing the file, end the method at once without another attempt.
                    Logger.logDebugWithThrowable(logTag, "Exception while query S3 upload info", e);
                    showError();
                    return null;
                }
            }

            // Reached after three failed transfers, since the counter starts at 0 and the loop
            // runs while it is at most 2.
            Logger.logError(logTag, "Retry count exceeded! Upload to AWS is failed!");
            showError();
        } else {
            showError();
        }

        return null;
    }
}
