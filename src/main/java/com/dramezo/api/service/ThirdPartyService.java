package com.dramezo.api.service;

import com.dramezo.api.dto.AwsAccessInfo;
import com.dramezo.api.dto.GoogleSpeechApiTokenInfo;
import com.dramezo.api.dto.S3UploadInfo;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * 서드 파티 연동과 관련한 API
 */
public interface ThirdPartyService {

    /**
     * AWS S3 업로드 정보를 가져온다.
     */
    S3UploadInfo getS3UploadInfo() throws AuthenticationException, IOException;

    /**
     * AWS 접근 정보를 가져온다.
     */
    @Deprecated
    AwsAccessInfo getAwsAccessInfo() throws AuthenticationException, IOException;

    /**
     * google speech api 를 사용할 수 있는 토큰 정보를 반환한다.
     */
    GoogleSpeechApiTokenInfo getGoogleSpeechApiTokenInfo() throws AuthenticationException;

    /**
     * Get ULSee API key
     */
    String getUlseeApiKey() throws AuthenticationException;
}
