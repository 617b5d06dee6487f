package com.dramezo.api.service.ios;

import com.dramezo.api.dto.IabItemProductInfo;
import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.PurchaseResponse;
import com.dramezo.api.dto.ios.AppStoreProductInfo;
import com.dramezo.api.dto.ios.AppStorePurchase;
import com.dramezo.api.dto.ios.AppStoreSubscriptionProductInfo;
import com.dramezo.api.exception.AccountMismatchException;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.TransactionNotFoundException;

import java.io.IOException;
import java.util.List;

/**
 * App Store counterpart of GooglePlayIabService. None of its methods declare
 * GemPurchaseSuspendedException. The purchase notify methods also declare AccountMismatchException
 * and TransactionNotFoundException, so callers must handle both. The deprecated
 * notifyAppStorePurchase returns InventoryItem[], while notifyAppStorePurchaseV2 returns
 * PurchaseResponse. Switching between them therefore changes how the result is read, not just the
 * method name.
 */
public interface AppStoreIabService {

    /**
     * Fetches {@link IabItemProductInfo}s for the App Store.
     *
     * @return list of product infos.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in
     */
    public List<IabItemProductInfo> listAppStoreIabItemProductInfos() throws AuthenticationException, IOException;

    /**
     * Get products information for App Store in-app purchases.
     *
     * @return An array of products.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     */
    public AppStoreProductInfo[] getAppStoreProductInfos() throws AuthenticationException, IOException;

    /**
     * @return App Store subscription VIP product info list
     * @throws IOException if the provider cannot execute the API call due to network failure or server response.
     */
    public List<AppStoreSubscriptionProductInfo> getAppStoreVIPSubscriptionProductInfos() throws AuthenticationException, IOException;

    /**
     * @return App Store subscription Region Choice product info list
     * @throws IOException if the provider cannot execute the API call due to network failure or server response.
     */
    public AppStoreSubscriptionProductInfo[] getAppStoreRegionChoiceSubscriptionProductInfos() throws AuthenticationException, IOException;

    /**
     * Handle a purchase confirmation that the user has done using Apple In-App Purchasing.
     *
     * @param purchase AppStorePurchase details.
     * @return latest inventory items for the user
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     * @deprecated use {@link #notifyAppStorePurchaseV2(AppStorePurchase)} instead
     */
    @Deprecated
    public InventoryItem[] notifyAppStorePurchase(AppStorePurchase purchase) throws AuthenticationException,
            IOException,
            AccountMismatchException,
            TransactionNotFoundException;

    /**
     * Handle a purchase confirmation that the user has done using Apple In-App Purchasing.
     *
     * @param purchase AppStorePurchase details.
     * @return PurchaseResponse
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     */
    public PurchaseResponse notifyAppStorePurchaseV2(AppStorePurchase purchase) throws AuthenticationException,
            IOException,
            AccountMismatchException,
            TransactionNotFoundException;

}
