package com.dramezo.api.service.webclient;

import com.dramezo.api.dto.webclient.MyCardCreateResponse;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * Service for MyCard payment.
 */
public interface MyCardApiService {

    /**
     * Get URL of mycard API
     *
     * @param productId   (optional) must be specified if paymentTier is not given
     * @param paymentTier (optional) must be specified if productId is not given
     * @return MyCardCreateResponse
     * @throws IOException if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     */
    public MyCardCreateResponse generateMyCardUrl(String productId, String paymentTier) throws AuthenticationException, IOException;

}
