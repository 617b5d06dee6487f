package com.dramezo.api.service;

import com.dramezo.api.dto.CancelVideoCallRequest;
import com.dramezo.api.dto.ImageMessageSendRequest;
import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.dto.MessageAckRequest;
import com.dramezo.api.dto.MessageGetRequest;
import com.dramezo.api.dto.MessageGetResponse;
import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.MessageThreadConfig;
import com.dramezo.api.dto.MessageThreadInfo;
import com.dramezo.api.dto.PollSendImageResultResponse;
import com.dramezo.api.dto.StickerUsageInfo;
import com.dramezo.api.dto.TextChatResponse;
import com.dramezo.api.dto.TextMessageGetRequest;
import com.dramezo.api.dto.TextMessageGetResponse;
import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.dto.VideoCallFinishRequest;
import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.dto.VideoCallStartRequest;
import com.dramezo.api.dto.VideoCallStartRequest2;
import com.dramezo.api.dto.VideoCallStatusQueryRequest;
import com.dramezo.api.dto.VideoCallStatusQueryResponse;
import com.dramezo.api.dto.VideoCallTextChatRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.NotFriendException;
import com.dramezo.api.exception.PeerVersionException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;

/**
 * 메시지 관련 API
 */
public interface MessagingService {

    /**
     * 새로운 메시지가 있는 대화 수를 리턴한다.
     */
    int countUpdatedMessageThreads() throws AuthenticationException, IOException;

    /**
     * 대화 요청을 생성한다.
     *
     * @param userId          상대 유저 ID
     */
    MessageThreadInfo createMessageThread(String userId) throws IllegalArgumentException, IllegalStateException, AuthenticationException, IOException;

    /**
     * 대화들 목록을 가져온다.
     */
    MessageThreadInfo[] listMessageThreads() throws AuthenticationException, IOException;

    /**
     * 대화 설정 수정
     */
    void configureMessageThread(String messageThreadId, MessageThreadConfig config) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 대화를 닫는다.
     */
    void closeMessageThread(String messageThreadId) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 대화 정보를 가져온다
     */
    MessageThreadInfo getMessageThread(String messageThreadId) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 문자 메시지를 전송한다.
     */
    MessageInfo sendTextMessage(TextMessageSendRequest request) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 이미지 메시지를 전송한다.
     */
    void sendImageMessage(ImageMessageSendRequest request) throws IllegalArgumentException, AuthenticationException, IOException, NotFriendException;

    /**
     * 이미지 메시지 전송 결과를 기다린다.
     */
    @Deprecated
    MessageInfo pollSendImageResult(String requestId) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 문자 메시지 수신을 확인한다.
     */
    @Deprecated
    void ackTextMessage(MessageAckRequest request) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 메시지 상태를 변경한다.
     */
    void ackMessage(MessageAckRequest request) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 메시지를 가져온다.
     */
    MessageGetResponse getMessage(MessageGetRequest request) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 풀사이즈 이미지 정보를 가져온다.
     */
    MediaInfo getFullSizeImageInfo(String messageId, long mediaOffset) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * video call 시작을 알린다.
     */
    void startVideoCall(VideoCallStartRequest2 request) throws IllegalArgumentException, IllegalStateException, AuthenticationException, IOException;

    /**
     * video call 종료를 알린다.
     */
    void finishVideoCall(VideoCallFinishRequest request) throws IllegalArgumentException, IllegalStateException, AuthenticationException, IOException;

    /**
     * video call 취소를 알린다.
     */
    void cancelVideoCall(CancelVideoCallRequest request) throws IllegalArgumentException, IllegalStateException, AuthenticationException, IOException;

    /**
     * 문자 메시지를 가져온다.
     */
    @Deprecated
    TextMessageGetResponse getTextMessage(TextMessageGetRequest request) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 비디오콜 텍스트 채팅을 전송한다.
     */
    TextChatResponse sendTextChatInVideoCall(VideoCallTextChatRequest request) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 이미지 메시지 요청에 대한 결과를 확인한다.
     */
    PollSendImageResultResponse pollSendImageResultV2(String requestId) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * 비디오콜 중 스티커 사용 정보를 업데이트한다.
     */
    void reportInVideoCallStickerUsage(String roomId, Long feedsOffset, StickerUsageInfo stickerInfo) throws AuthenticationException, IllegalArgumentException, IOException;

    /**
     * 비디오콜 상태를 조회한다.
     */
    VideoCallStatusQueryResponse queryVideoCallStatus(VideoCallStatusQueryRequest request) throws IllegalArgumentException, AuthenticationException, IOException;

    /**
     * video call 을 생성한다.
     */
    @Deprecated
    VideoCallInfo createVideoCall(String peerUserId) throws PeerVersionException, PrivilegedActionException, NotFriendException, IllegalArgumentException, AuthenticationException, IOException;

    /**
     * video call 을 생성한다.
     */
    VideoCallInfo createVideoCall(VideoCallStartRequest request) throws PeerVersionException, PrivilegedActionException, NotFriendException, IllegalArgumentException, AuthenticationException, IOException;

}
