/*
 * Holds the context, the Uri of the image and the Callback for SaveImageTask, which treats any of
 * the three being null as an error.
 */
package com.torsano;

import android.content.Context;
import android.net.Uri;

public class SaveImageParams {

    private Context context;
    private Uri uri;
    private SaveImageTask.Callback callback;

    public SaveImageParams(Context context, Uri uri, SaveImageTask.Callback callback) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
    }

    public Context getContext() { return context; }
    public Uri getUri() { return uri; }
    public SaveImageTask.Callback getCallback() { return callback; }
}
