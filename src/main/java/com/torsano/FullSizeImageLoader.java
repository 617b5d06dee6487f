/*
 * Resolves the full-size image URL for a chat message in the background and reports it to a
 * caller-supplied Callback. doWork runs loadFullSizeImageUrl, which reads an ImageInfoParams from
 * the task params, stores its Callback in the callback field and asks the MessagingService for the
 * message's media info. onResult passes the outcome to notifyResult, which calls onError or
 * onSuccess on that stored callback. The callback is therefore known only after
 * loadFullSizeImageUrl has reached the point where it reads the params.
 */
package com.torsano;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.service.MessagingService;
import com.torsano.model.Message;
import com.torsano.util.Logger;

public class FullSizeImageLoader extends ServiceAsyncTask {

    private static final String TAG = FullSizeImageLoader.class.getSimpleName();

    /**
     * Assigned from the params during loadFullSizeImageUrl; it stays null when the params are
     * missing, and then no listener hears the result.
     */
    Callback callback;

    /** Listener for loading image being done. */
    public interface Callback {
        /** Called when the image loading is done successfully. */
        void onSuccess(String result);

        /** Called when any error occurs during image loading. */
        void onError();
    }

    @Override
    protected void onResult(Exception exception, Object result) {
        // The Object is cast to String, the type loadFullSizeImageUrl returns; a null here is
        // reported as an error by notifyResult.
        String fullSizeImageUrl = (String) result;
        notifyResult(exception, fullSizeImageUrl);
    }

    @Override
    protected Object doWork() throws Exception {
        return loadFullSizeImageUrl();
    }

    // Load a full size image url from a text of message
    protected String loadFullSizeImageUrl() throws Exception {
        ImageInfoParams params = (ImageInfoParams) getParams()[0];
        if (params == null) {
            Logger.logError(TAG, "Error: fullSizeImageInfoAcqParams is null!");
            return null;
        }

        Message message = params.getMessage();
        callback = params.getCallback();

        if (message == null || callback == null) {
            Logger.logError(TAG, "Error: At least one necessary parameter is null!");
            return null;
        }

        final MessagingService service = ApiManager.createApiProxy(MessagingService.class);
        // The lookup is keyed by the message text together with its sequence number.
        MediaInfo fullSizeImageInfo = service
                .getFullSizeImageInfo(message.getText(), message.getSeqNo());

        if (fullSizeImageInfo == null) {
            Logger.logDebug(TAG, "fullSizeImageInfo is null!");
            return null;
        }

        return fullSizeImageInfo.getUrl();
    }

    protected void notifyResult(Exception exception, String result) {
        // A thrown exception and a null URL both count as failure, so each early null return above
        // ends in onError when a callback was stored.
        if (exception != null || result == null) {
            if (exception != null) {
                exception.printStackTrace();
            }
            // Something wrong while loading.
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
