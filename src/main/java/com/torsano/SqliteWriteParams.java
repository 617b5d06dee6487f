/*
 * Carries the inputs of one database write for SqliteWriteTask: context, target, operation code,
 * message, conversation and a completion callback.
 */
package com.torsano;

import android.content.Context;

import com.torsano.model.ChatThreadInfo;
import com.torsano.model.Message;

public class SqliteWriteParams {

    private Context context = null;
    /**
     * Codes match SqliteWriteTask: target 0 is a message and 1 a conversation.
     */
    private int target = 0;
    /**
     * Operation 0 updates; 1 deletes, accepted only for messages.
     */
    private int operation = 0;
    private Message message = null;
    /**
     * No constructor sets this, so getConversation returns null for every instance built here.
     */
    private ChatThreadInfo conversation = null;
    private SqliteWriteTask.SqliteWriteCallback callback = null;

    public SqliteWriteParams(Context aContext, int anOperation, Message anMessage, SqliteWriteTask.SqliteWriteCallback aCallback) {
        this.context = aContext;
        // The constructor always chooses the message target.
        this.target = 0;
        this.operation = anOperation;
        this.message = anMessage;
        this.callback = aCallback;
    }

    public Context getContext() {
        return context;
    }
    
    public int getTarget() {
        return target;
    }
    
    public int getOperation() {
        return operation;
    }
    
    public Message getMessage() {
        return message;
    }

    public ChatThreadInfo getConversation() {
        return conversation;
    }

    public SqliteWriteTask.SqliteWriteCallback getCallback() {
        return callback;
    }
}
