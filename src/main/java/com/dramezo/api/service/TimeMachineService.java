package com.dramezo.api.service;

import com.dramezo.api.dto.CoolPointResult;
import com.dramezo.api.dto.FriendRequestResponse;
import com.dramezo.api.dto.SendCoolRequest;
import com.dramezo.api.dto.TimeMachineFriendRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.FileNotFoundException;
import com.dramezo.api.exception.FriendRejectedException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;

/**
 * 타임머신 관련 API
 *
 */
public interface TimeMachineService {

    /**
     * (타임머신) 쿨포인트를 전송한다.
     */
    @Deprecated
    CoolPointResult sendCoolPoinFromTimeMachine(SendCoolRequest request) throws AuthenticationException, IllegalArgumentException, IOException;

    /**
     * (타임머신) 쿨포인트를 전송한다.
     */
    CoolPointResult sendCoolPointFromTimeMachine(SendCoolRequest request) throws AuthenticationException, IllegalArgumentException, IOException;

    /**
     * (타임머신) 친구 요청을 하고 대화를 생성한다.
     */
    FriendRequestResponse requestFriendAndCreateMessageThread(TimeMachineFriendRequest request) throws PrivilegedActionException, FriendRejectedException, FileNotFoundException, AuthenticationException, IOException;

}
