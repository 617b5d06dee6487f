package com.dramezo.api.service.android;

import com.dramezo.api.dto.android.PayssionCreateResponse;
import com.dramezo.api.dto.android.PayssionProductInfo;
import com.dramezo.api.dto.android.PayssionTransactionResponse;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.GemPurchaseSuspendedException;

import java.io.IOException;

/**
 * Service for Payssion payment.
 */
public interface PayssionApiService {

    /**
     * Get product information for Payssion payments.
     *
     * @return An array of products.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     */
    public PayssionProductInfo[] getPayssionProductInfos() throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * Get URL of Payssion API
     *
     * @param productId A product ID.
     * @param userAgent A string of HTTP user agent.
     * @return PayssionCreateResponse
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     */
    public PayssionCreateResponse generatePayssionUrl(String productId, String userAgent) throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * @deprecated use {@link #getTransactionDetailsV2(String)} instead
     */
    @Deprecated
    public PayssionTransactionResponse getTransactionDetails(String transactionId) throws AuthenticationException,
            IOException;

    /**
     * Named by getTransactionDetails' deprecation tag. It has the same parameter, return type and
     * exceptions, so callers switch by method name only. Like getTransactionDetails, it declares
     * no GemPurchaseSuspendedException, unlike the product listing and URL methods.
     */
    public PayssionTransactionResponse getTransactionDetailsV2(String transactionId) throws AuthenticationException,
            IOException;

}
