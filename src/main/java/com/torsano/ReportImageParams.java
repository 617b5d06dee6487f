/*
 * Bundles what ReportImageTask needs: the context and local image path for the upload, the
 * reported message, the free-text reason and the Callback. The task rejects the request when the
 * context, path, message or callback is null; it does not check the reason, which may be null.
 */
package com.torsano;

import android.content.Context;

import com.torsano.model.Message;

public class ReportImageParams {

    private Context context;
    private String imagePath;
    private Message message;
    private String reason;
    private ReportImageTask.Callback callback;

    public ReportImageParams(Context context, String imagePath, Message message, String reason, ReportImageTask.Callback callback) {
        this.context = context;
        this.imagePath = imagePath;
        this.message = message;
        this.reason = reason;
        this.callback = callback;
    }

    public Context getContext() { return context; }
    public String getImagePath() { return imagePath; }
    public Message getMessage() { return message; }
    public String getReason() { return reason; }
    public ReportImageTask.Callback getCallback() { return callback; }
}
