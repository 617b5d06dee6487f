package com.dramezo.api.service;

import com.dramezo.api.dto.GiftInfo;
import com.dramezo.api.exception.AuthenticationException;

import java.util.List;

/**
 * Lists gifts for purchase; the only declared failure is AuthenticationException.
 */
public interface GiftApiService {

	/**
	 * Returns a list of purchasable gifts.
	 * 
	 * @return the purchasable gifts
	 * @throws AuthenticationException
	 */
	List<GiftInfo> listPurchasableGiftInfos() throws AuthenticationException;
}
