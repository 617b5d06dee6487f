package com.dramezo.api.service.android;

import com.dramezo.api.exception.AuthenticationException;

/**
 * Registers its registration id (given by {@link GcmService#registerGcm(String)})
 * for listening background conversation ping requests.
 */
public interface BcpService {

    /**
     * Registers its GCM registration ID to receive background conversation ping requests.
     *
     * @param registrationId Android registration token acquired from a {@link GcmService}.
     * @param appVersionStr  App version.
     * @throws IllegalArgumentException if the provided registrationId is not valid
     * @throws AuthenticationException  if the user is not logged in.
     */
    public void registerBcp(String registrationId, String appVersionStr) throws IllegalArgumentException, AuthenticationException;

}
