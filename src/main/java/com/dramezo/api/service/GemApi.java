package com.dramezo.api.service;

import com.dramezo.api.dto.ListGemInventoryResponse;
import com.dramezo.api.dto.ListGemTransactionResponse;
import com.dramezo.api.dto.ListGemTransactionRequest;
import com.dramezo.api.dto.LoginRewardResponse;
import com.dramezo.api.dto.LoginRewardState;
import com.dramezo.api.dto.PagedListRequest;
import com.dramezo.api.exception.AuthenticationException;

import java.io.IOException;

/**
 * Gem rewards and history. claimLoginReward declares IllegalStateException, so claiming depends on
 * a state that isLoginRewardable reports. Only the paged inventory and transaction lists declare
 * IOException.
 */
public interface GemApi {
	
	/**
	 * Returns whether the login reward can be claimed.
	 */
	LoginRewardState isLoginRewardable() throws AuthenticationException;
	
	/**
	 * Claims the login reward.
	 */
	LoginRewardResponse claimLoginReward() throws AuthenticationException, IllegalStateException;
	
	/**
	 * Returns gem inventories.
	 * 
	 * @param request
	 */
	ListGemInventoryResponse listGemInventories(PagedListRequest request) throws AuthenticationException, IOException;

	/**
	 * Returns gem transactions.
	 * 
	 * @param request
	 */
	ListGemTransactionResponse listGemTransactions(ListGemTransactionRequest request) throws AuthenticationException, IOException;
}
