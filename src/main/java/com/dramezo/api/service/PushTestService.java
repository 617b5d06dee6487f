package com.dramezo.api.service;

import com.dramezo.api.exception.AuthenticationException;

/**
 * Push 테스트 API
 */
public interface PushTestService {

    /**
     * 자신의 단말들에 테스트 push를 전송한다.
     */
    public void sendSelfPush() throws AuthenticationException;

}
