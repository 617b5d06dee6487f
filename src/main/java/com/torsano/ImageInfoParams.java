/*
 * Carries the message whose full-size image is wanted and the Callback to notify;
 * FullSizeImageLoader reads both and treats either being null as an error.
 */
package com.torsano;

import com.torsano.model.Message;

public class ImageInfoParams {

    private Message message;
    private FullSizeImageLoader.Callback callback;

    public ImageInfoParams(Message message, FullSizeImageLoader.Callback callback) {
        this.message = message;
        this.callback = callback;
    }

    public Message getMessage() { return message; }
    public FullSizeImageLoader.Callback getCallback() { return callback; }
}
