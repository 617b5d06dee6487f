package com.dramezo.api.service.ios;

import com.dramezo.api.dto.ApnsRegisterRequest;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * Registers its provided token for listening message server pushes
 * over the Apple APNS system.
 */
public interface ApnsService {

    /**
     * Registers its APNS device token for message server pushes,
     * such as notification-, content- and background conversation ping messages.
     *
     * @param apnsRegisterRequest Contains APNS push info.
     * @throws IllegalArgumentException if the provided token could not be parsed
     * @throws AuthenticationException  if the user is not logged in.
     * @throws IOException              if the provider cannot execute the API call due to network failure or
     *                                  server response.
     */
    public void registerApns(ApnsRegisterRequest apnsRegisterRequest) throws AuthenticationException,
            IllegalArgumentException, IOException;

    /**
     * Unregisters the previously registered token from receiving message pushes.
     *
     * @param token Apple device token acquired from APNS system.
     * @throws IllegalArgumentException if the provided token is null or not valid
     * @throws AuthenticationException  if the user is not logged in.
     */
    public void unregisterApns(String token) throws AuthenticationException, IllegalArgumentException;

}
