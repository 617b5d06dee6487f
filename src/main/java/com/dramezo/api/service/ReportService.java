package com.dramezo.api.service;

import com.dramezo.api.dto.MatchReportRequest;
import com.dramezo.api.dto.MessageReportRequest;
import com.dramezo.api.dto.MultiImageMatchReportRequest;
import com.dramezo.api.dto.VideoCallReportRequest;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * 신고/제재 API
 * */
public interface ReportService {


    /**
     * 사용자를 신고한다.
     */
    @Deprecated
    void reportUser(MatchReportRequest request) throws AuthenticationException, IOException;

    /**
     * 매칭 중인 사용자를 신고한다.
     */
    void reportMatch(MatchReportRequest request) throws AuthenticationException, IOException;


    /**
     * 복수 이미지 지원. 매칭 중인 사용자를 신고한다.
     */
    void reportMatchWithMultipleImages(MultiImageMatchReportRequest request) throws AuthenticationException, IOException;

    /**
     * 문자 메시지를 신고한다.
     */
    void reportMessage(MessageReportRequest request) throws AuthenticationException, IOException;

    /**
     * 비디오콜 중 사용자를 신고한다.
     */
    void reportVideoCall(VideoCallReportRequest request) throws AuthenticationException, IOException;

    /**
     * 성별 정보가 잘못되었을 때 신고한다.
     */
    void reportWrongGender(String feelingOfGender) throws AuthenticationException, IOException;
}
