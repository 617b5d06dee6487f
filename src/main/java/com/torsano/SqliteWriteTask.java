/*
 * Runs one insert-free database write, an update or delete, on the background worker and reports
 * the outcome through a callback. doWork reads the first SqliteWriteParams passed to the task and
 * dispatches on its target and operation codes. onResult treats an exception or a null result as
 * failure.
 */
package com.torsano;

import android.content.Context;

import com.torsano.model.ChatThreadInfo;
import com.torsano.model.Message;
import com.torsano.util.database.ChatListDatabase;
import com.torsano.util.database.MessageDatabase;

import static com.torsano.util.Logger.logError;

public class SqliteWriteTask extends ServiceAsyncTask {

    private static final String TAG = SqliteWriteTask.class.getSimpleName();

    /**
     * Set during doWork and read later in onResult, so it is unset if the params were missing.
     */
    SqliteWriteCallback callback = null;

    public interface SqliteWriteCallback {

        void onSuccess();
        void onFailure();

    }

    @Override
    protected void onResult(Exception exception, Object result) {

        // A null result means the request was invalid and is reported as failure, not success.
        notifyCallback(exception, (Boolean) result);

    }

    @Override
    protected Object doWork() throws Exception {

        return writeToDatabase();

    }

    protected Boolean writeToDatabase() throws Exception {

        // A Boolean rather than boolean, so a null return can mean rejected input.
        Boolean successful = false;

        // Only the first element is used; extra params are ignored.
        SqliteWriteParams sqliteWriteParamsList[] = (SqliteWriteParams[]) getParams();
        SqliteWriteParams sqliteWriteParams = sqliteWriteParamsList[0];

        if (sqliteWriteParams == null) {
            logError(TAG, "Error: sqliteWriteParams is null!");
            // The callback is still unset at this point, so no listener hears about this failure.
            return null;
        }

        Context context = sqliteWriteParams.getContext();
        int target = sqliteWriteParams.getTarget();
        int operation = sqliteWriteParams.getOperation();
        Message message = sqliteWriteParams.getMessage();
        ChatThreadInfo conversation = sqliteWriteParams.getConversation();
        // Taken before the context check, so a missing context still reaches onFailure.
        callback = sqliteWriteParams.getCallback();

        if (context == null) {
            logError(TAG, "Error: At least one necessary parameter is null!");
            return null;
        }

        switch (target) {

            case 0: // message

                switch (operation) {

                    case 0: // update

                        MessageDatabase.getInstance(context).update(message);

                        successful = true;

                        break;

                    case 1: // delete

                        // Deletion is by the message's local id, so the message must be non-null
                        // and stored.
                        MessageDatabase.getInstance(context).deleteById(message.getLocalId());

                        successful = true;

                        break;

                    default:

                        // Unknown operation codes return null, which notifyCallback reports as
                        // failure.
                        return null;

                }

                break;

            case 1: // conversation

                switch (operation) {

                    case 0: // update

                        ChatListDatabase.getInstance(context).update(conversation);

                        successful = true;

                        break;

                    // Conversations support only update; a delete request returns null.
                    default:

                        return null;

                }

                break;

            default:

                return null;
        }

        return successful;

    }

    protected void notifyCallback(Exception exception, Boolean successful) {

        // Exceptions thrown by the database calls arrive here and are treated the same as a null
        // result.
        if ((exception != null) || (successful == null)) {
            if (exception != null) {
                exception.printStackTrace();
            }
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (callback != null) {
            callback.onSuccess();
        }

    }

}
