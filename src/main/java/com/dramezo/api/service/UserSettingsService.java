package com.dramezo.api.service;

import com.dramezo.api.dto.ClientSideUserSettings;
import com.dramezo.api.dto.ServerSideUserSettings;
import com.dramezo.api.dto.UserSettings;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * User Setting 관련 API
 */
public interface UserSettingsService {

    /**
     * 서버 사이드에서 관리하는 사용자 설정을 가져온다.
     * @see #updateServerSideUserSettings(ServerSideUserSettings)
     */
    ServerSideUserSettings getServerSideUserSettings() throws AuthenticationException;

    /**
     * 사용자 설정을 업데이트한다.
     * @see #updateClientSideUserSettings(ClientSideUserSettings)
     */
    @Deprecated
    void updateUserSettings(UserSettings userSettings) throws AuthenticationException, IOException;

    /**
     * 클라이언트에서 관리하는 사용자 설정정보를 업데이트한다.
     *
     * @see ClientSideUserSettings
     * @see #getServerSideUserSettings()
     * @see #updateServerSideUserSettings(ServerSideUserSettings)
     */
    void updateClientSideUserSettings(ClientSideUserSettings clientSideSettings) throws AuthenticationException, IOException;

    /**
     * 서버 사이드에서 관리하는 사용자 설정 정보를 업데이트한다.
     */
    void updateServerSideUserSettings(ServerSideUserSettings serverSideSettings) throws AuthenticationException;

}
