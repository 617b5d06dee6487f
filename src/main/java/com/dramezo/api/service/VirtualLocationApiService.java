package com.dramezo.api.service;

import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.VirtualLocationInfo;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;
import java.util.List;

/**
 * 가상 위치정보 API
 */
public interface VirtualLocationApiService {

    /**
     * 사용자에 대한 Virtual Location 를 삭제한다.
     */
    Location removeUserVirtualLocation() throws AuthenticationException, IOException;

    /**
     * 사용자의 Virtual Location 을 지정한다.
     */
    Location updateUserVirtualLocation(String prefixCode) throws PrivilegedActionException, AuthenticationException, IOException;

    /**
     * 현재 Virtual Location 으로 지정 가능한 region  정보를 가져온다.
    */
    List<VirtualLocationInfo> listAllEnabledVirtualLocationInfos() throws AuthenticationException, IOException;
}
