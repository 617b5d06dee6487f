/*
 * Wraps seven MessagingService calls for RxJava. Sending a text message and sending text chat in a
 * video call return data, so they use ApiRequests.callOptional and yield a Maybe. Thread
 * configuration, message acks and the start, finish and cancel video-call notices use
 * ApiRequests.run and yield a Completable. Each method captures its arguments as finals in an
 * anonymous callback that looks up the service each time it runs. The class keeps no state, so it
 * imposes no order on these calls.
 */
package com.dramezo.api.service;

import com.dramezo.api.dto.MessageAckRequest;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.MessageThreadConfig;
import com.dramezo.api.dto.TextChatResponse;
import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.dto.VideoCallFinishRequest;
import com.dramezo.api.dto.VideoCallStartRequest2;
import com.dramezo.api.dto.VideoCallTextChatRequest;
import com.dramezo.api.dto.CancelVideoCallRequest;
import com.torsano.common.ApiRequests;

import io.reactivex.Completable;

import java.util.concurrent.Callable;

/**
 * Observable adapters for selected MessagingService methods.
 */
public final class MessagingObservables {

    /**
     * Updates the message thread configuration.
     */
    public static Completable configureMessageThread(final String messageThreadId, final MessageThreadConfig config) {
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                // The thread ID and config are passed to the service as given; this wrapper checks
                // neither of them.
                ApiRequests.service(MessagingService.class).configureMessageThread(messageThreadId, config);
            }
        });
    }

    /**
     * Sends a text message.
     */
    public static io.reactivex.Maybe<MessageInfo> sendTextMessage(final TextMessageSendRequest request) {
        // Uses callOptional rather than call, so subscribers get a Maybe and must handle
        // completion without a MessageInfo as well as one with it.
        return ApiRequests.callOptional(new Callable<MessageInfo>() {
            @Override
            public MessageInfo call() throws Exception {
                return ApiRequests.service(MessagingService.class).sendTextMessage(request);
            }
        });
    }

    /**
     * Acknowledges messages with the given ack request.
     */
    public static Completable ackMessage(final MessageAckRequest request) {
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                // Forwards to ackMessage, not the service's deprecated ackTextMessage, although
                // both take the same MessageAckRequest type.
                ApiRequests.service(MessagingService.class).ackMessage(request);
            }
        });
    }


    /**
     * Notifies the backend to start video call.
     */
    public static Completable startVideoCall(final VideoCallStartRequest2 request) {
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                // Sends the VideoCallStartRequest2 variant; the service's non-deprecated
                // createVideoCall takes the different VideoCallStartRequest type.
                ApiRequests.service(MessagingService.class).startVideoCall(request);
            }
        });
    }

    /**
     * Notifies the backend to finish/end an video call.
     */
    public static Completable finishVideoCall(final VideoCallFinishRequest request) {
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                // The service method is void, so the Completable only signals completion or an
                // error.
                ApiRequests.service(MessagingService.class).finishVideoCall(request);
            }
        });
    }

    /**
     * Notifies the backend to cancel an video call.
     */
    public static Completable cancelVideoCall(final CancelVideoCallRequest request) {
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            public void run() throws Exception {
                // Same void-to-Completable pattern as the start and finish notices.
                ApiRequests.service(MessagingService.class).cancelVideoCall(request);
            }
        });
    }

    /**
     * Sends a text chat within a video call.
     */
    public static io.reactivex.Maybe<TextChatResponse> sendTextChatInVideoCall(final VideoCallTextChatRequest request) {
        return ApiRequests.callOptional(new Callable<TextChatResponse>() {
            @Override
            public TextChatResponse call() throws Exception {
                // Same Maybe handling as sendTextMessage, here carrying the service's
                // TextChatResponse.
                return ApiRequests.service(MessagingService.class).sendTextChatInVideoCall(request);
            }
        });
    }

}
