package com.dramezo.api.service.webclient;

import com.dramezo.api.dto.webclient.WebCoinProductInfo;

/**
 * Service for Web coin payment.
 */
public interface WebCoinProductService {

    /**
     * Get product information for web coin payments.
     *
     * @return An array of products.
     */
    public WebCoinProductInfo[] getWebCoinProductInfos();

}
