package com.dramezo.api.service.android;

import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * Registering the receiver for the background conversation pings on GCM
 * will be done by this service.
 */
public interface GcmService {

    /**
     * @return the Android GCM sender ID to register for server push messages.
     * @throws IOException if the provider cannot execute the API call due to network failure or server response.
     */
    public String getSenderId() throws IOException;

    /**
     * Registers to GCM.
     *
     * @param senderId The sender ID. Get it by calling {@link #getSenderId()}.
     * @return GCM registration ID and app version string.
     * @throws AuthenticationException if the user is not logged in.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     */
    public String[] registerGcm(String senderId) throws AuthenticationException, IOException;

}
