/*
 * Closes one message thread on the server through a MessagingService proxy from ApiManager, then
 * updates local state in onResult. When no exception came back, the thread's row is deleted from
 * ChatListDatabase; otherwise the failure is only logged and the local entry stays.
 */
package com.torsano.util;

import android.content.Context;

import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.MessagingService;
import com.torsano.ApiManager;
import com.torsano.ServiceAsyncTask;
import com.torsano.util.database.ChatListDatabase;

import java.io.IOException;

public class CloseMessageThreadTask extends ServiceAsyncTask<Void, Void, Void> {

    private static final String tag = CloseMessageThreadTask.class.getSimpleName();

    private Context context;
    private String messageThreadId;

    public CloseMessageThreadTask(Context context, String messageThreadId) {
        this.context = context;
        this.messageThreadId = messageThreadId;
    }

    @Override
    protected Void doWork() throws AuthenticationException, IOException {
        MessagingService service = ApiManager.createApiProxy(MessagingService.class);
        service.closeMessageThread(messageThreadId);
        return null;
    }

    @Override
    protected void onResult(Exception exception, Void result) {
        if (exception != null) {
            Logger.logWarningException(tag, exception);
        } else {
            Logger.logDebug(tag, "Closed MessageThreadId : " + messageThreadId);
            // The local row is deleted only after the server call succeeded, so the list never
            // drops a thread that the server still has open.
            ChatListDatabase.getInstance(context).deleteByThreadId(messageThreadId);
        }
    }
}
