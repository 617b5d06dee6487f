/*
 * Reports an image in a message as abusive. It first uploads the local image file and then files a
 * message report that references the uploaded file. doWork runs reportImage in the background,
 * which also stores the Callback taken from ReportImageParams. onResult passes the outcome to
 * notifyResult, which calls onError or onSuccess on that callback.
 */
package com.torsano;

import android.content.Context;

import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.MessageReportRequest;
import com.dramezo.api.service.ReportService;
import com.torsano.model.Message;
import com.torsano.util.Logger;
import com.torsano.util.upload.RetryFileUploader;

public class ReportImageTask extends ServiceAsyncTask {

    private static final String TAG = ReportImageTask.class.getSimpleName();

    /**
     * Filled in by reportImage; while it is null, no listener is told about the outcome.
     */
    Callback callback;

    /** Listener for reporting image being done. */
    public interface Callback {
        /** Called when the image reporting is done successfully. */
        void onSuccess(String result);

        /** Called when any error occurs during image reporting. */
        void onError();
    }

    @Override
    protected void onResult(Exception exception, Object result) {
        // Holds the local image path that reportImage returns on success, or null after a failed
        // check.
        String fullSizeImageUrl = (String) result;
        notifyResult(exception, fullSizeImageUrl);
    }

    @Override
    protected Object doWork() throws Exception {
        return reportImage();
    }

    // Report a bad image by user
    protected String reportImage() throws Exception {
        ReportImageParams params = (ReportImageParams) getParams()[0];
        if (params == null) {
            Logger.logError(TAG, "Error: imageReportParams is null!");
            return null;
        }

        Context context = params.getContext();
        String imagePath = params.getImagePath();
        Message message = params.getMessage();
        String reason = params.getReason();
        callback = params.getCallback();

        if (context == null || imagePath == null || callback == null || message == null) {
            Logger.logError(TAG, "Error: At least one necessary parameter is null!");
            return null;
        }

        // The upload has to finish before the report is built, because the returned FileInfo is
        // part of the request; an exception from either call propagates out of doWork instead of
        // returning the path.
        final FileInfo file = new RetryFileUploader(context, imagePath).uploadSync();
        final ReportService reportService = ApiManager.createApiProxy(ReportService.class);
        // The report carries the message text, its sequence number, the reason, the uploaded file
        // and the fixed category VISUAL_ABUSE.
        reportService.reportMessage(
                new MessageReportRequest(
                        message.getText(), message.getSeqNo(), reason, file,
                        "VISUAL_ABUSE"));

        // Success returns the original path, so onSuccess receives the same path the caller
        // supplied.
        return imagePath;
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
