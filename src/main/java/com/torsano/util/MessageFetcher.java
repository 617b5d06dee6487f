/*
 * Reads chat messages from the local MessageDatabase or from the messaging API, doing the work on
 * the io scheduler and delivering each result on the main thread. It also sends read
 * acknowledgements. Server results are filtered against locally deleted messages and given local
 * ids before they are returned.
 */
package com.torsano.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import com.dramezo.api.dto.MessageAckRequest;
import com.dramezo.api.dto.MessageGetRequest;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.service.MessagingObservables;
import com.dramezo.api.service.MessagingService;
import com.torsano.ApiManager;
import com.torsano.common.ApiRequests;
import com.torsano.model.Message;
import com.torsano.util.database.MessageDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that load chat messages from the local database and from the server. init must
 * run first, since every call reads appContext.
 */
public class MessageFetcher {
    private static final String tag = MessageFetcher.class.getSimpleName();

    private static boolean initialized = false;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Only the first call stores a context; later calls just log. The application context is kept,
     * not the one passed in.
     */
    public synchronized static void init(Context context) {
        if (initialized) {
            Logger.logDebug(tag, "이미 init()가 호출되어 초기화 되었습니다.");
            return;
        } else {
            appContext = context.getApplicationContext();
            initialized = true;
        }
    }

    private MessageFetcher() {
    }

    /**
     * Emits the single page returned by getPreviousPage with a size of 100, then completes. A null
     * lastMessageSeqNo is passed on as -1.
     */
    public static Observable<List<Message>> loadMessages(String threadId, Long lastMessageSeqNo) {
        return Observable.create((ObservableOnSubscribe<List<Message>>) emitter -> {
            List<Message> previousPage =
                MessageDatabase.getInstance(appContext).getPreviousPage(threadId, lastMessageSeqNo == null ? -1 : lastMessageSeqNo, 100);

            emitter.onNext(previousPage);
            emitter.onComplete();
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(com.torsano.base.thread.AppSchedulers.mainScheduler());
    }

    /**
     * Sends the arguments in one MessageGetRequest and emits a pair: the server's hasNext flag and
     * the converted messages.
     */
    public static Observable<Pair<Boolean, List<Message>>> fetchMessagesFromServer(String threadId, Long lastMessageSeqNo, String direction,
                                                                          int maxFetchSize, boolean unreadsOurs) {
        Logger.logVerbose(tag, "getMessageFromServerAsync");
        Logger.logDebug(
            tag, "getMessageFromServerAsync threadId: " + threadId + ", prevMessageSeqNo : " + lastMessageSeqNo + ", direction : "
                + direction + ", maxMessageNum : " + maxFetchSize
        );

        MessagingService service = ApiManager.createApiProxy(MessagingService.class);
        return ApiRequests.observableWithErrorsDeprecated(
            () -> service.getMessage(
                new MessageGetRequest(
                    threadId, lastMessageSeqNo, direction, maxFetchSize, unreadsOurs
                )
            )
        )
            .map(messages -> {
                List<Message> fetchedMessages = new ArrayList<>();

                MessageDatabase messageDatabase = MessageDatabase.getInstance(appContext);

                for (MessageInfo messageInfo : messages.getMessageInfos()) {
                    // Messages marked deleted in the local database are skipped, so the list can
                    // be shorter than the server's page, or even empty.
                    if (!messageDatabase.isDeleted(threadId, messageInfo.getMessageSeqNo())) {
                        // Each fetched message is treated as already sent. assignLocalId runs on
                        // the io thread inside map, before the list is emitted.
                        Message message = new Message(-1, threadId, messageInfo, Message.MessageState.SENT, false);
                        message.assignLocalId(appContext);

                        fetchedMessages.add(message);
                    }
                }

                return new Pair<>(messages.isHasNext(), fetchedMessages);
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(com.torsano.base.thread.AppSchedulers.mainScheduler());
    }

    /**
     * Fire-and-forget: the caller gets nothing back, and a failure is only printed.
     */
    public static void ackMessage(String threadId, int messageSeqNo) {
        MessagingObservables.ackMessage(new MessageAckRequest(threadId, messageSeqNo))
            .subscribe(() -> {
            }, Throwable::printStackTrace);
    }

}
