package com.dramezo.api.service.android;

import com.dramezo.api.dto.IabItemProductInfo;
import com.dramezo.api.dto.PurchaseResponse;
import com.dramezo.api.dto.android.GooglePlayProductInfo;
import com.dramezo.api.dto.android.GooglePlayPurchase;
import com.dramezo.api.dto.android.GooglePlaySubscriptionProductInfo;
import com.dramezo.api.exception.AccountMismatchException;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.GemPurchaseSuspendedException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;
import java.util.List;

/**
 * Google Play billing calls. GemPurchaseSuspendedException is declared only on the listing and
 * payload methods, so the notify and consume calls can still go through while gem purchases are
 * suspended. Only the subscription notify methods declare AccountMismatchException.
 */
public interface GooglePlayIabService {

    /**
     * Fetches {@link IabItemProductInfo}s for Google Play.
     *
     * @return list of product infos.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     */
    public List<IabItemProductInfo> listGooglePlayIabItemProductInfos() throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * Fetches {@link GooglePlayProductInfo}s for Google Play.
     *
     * @return an array of items
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     */
    public GooglePlayProductInfo[] getGooglePlayProductInfos() throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * @return Google Play subscription VIP product info list
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     */
    public List<GooglePlaySubscriptionProductInfo> getGooglePlayVIPSubscriptionProductInfos() throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * @return Google Play subscription Region Choice product info list
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     */
    public GooglePlaySubscriptionProductInfo[] getGooglePlayRegionChoiceSubscriptionProductInfos() throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * @return Google Play subscription gem consumable product info list
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     */
    public List<GooglePlaySubscriptionProductInfo> getGooglePlayGemSubscriptionProductInfos() throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * @throws GemPurchaseSuspendedException if gem is temporarily suspended for the user
     */
    public String generateDeveloperPayload(String productId) throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * Subscription counterpart of generateDeveloperPayload, with the same declared exceptions,
     * including GemPurchaseSuspendedException.
     */
    public String generateDeveloperPayloadForSubscription(String productId) throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * Notifies the GooglePlay purchase that was done by the user.
     *
     * @param purchase the purchase details.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     * @deprecated use {@link #notifyGooglePlayPurchaseV2(GooglePlayPurchase)} instead
     */
    @Deprecated
    public void notifyGooglePlayPurchase(GooglePlayPurchase purchase) throws AuthenticationException, IOException;

    /**
     * Notifies the GooglePlay purchase that was done by the user.
     *
     * @param purchase the purchase details.
     * @return PurchaseResponse
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     */
    public PurchaseResponse notifyGooglePlayPurchaseV2(GooglePlayPurchase purchase) throws AuthenticationException, IOException;

    /**
     * Notifies the GooglePlay subscription purchase that was done by the user.
     *
     * @param purchase GooglePlay details of the purchase.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     */
    @Deprecated
    public void notifyGooglePlaySubscriptionPurchase(GooglePlayPurchase purchase) throws AuthenticationException, IOException,
            AccountMismatchException;

    /**
     * Notifies the GooglePlay subscription purchase that was done by the user.
     *
     * @param purchase GooglePlay details of the purchase.
     * @return PurchaseResponse
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     * @throws AuthenticationException if the user is not logged in.
     */
    @Deprecated
    public PurchaseResponse notifyGooglePlaySubscriptionPurchaseV2(GooglePlayPurchase purchase) throws AuthenticationException, IOException,
            AccountMismatchException;

    /**
     * Reports that the purchase with this token was consumed. It is the method named by
     * notifyConsume's deprecation tag. It declares no GemPurchaseSuspendedException, so a consume
     * can be reported while gem purchases are suspended.
     */
    public void notifyGooglePlayConsume(String purchaseToken) throws AuthenticationException, IOException;

    /**
     * @deprecated use {@link #notifyGooglePlayConsume(String)}
     */
    @Deprecated
    public void notifyConsume(String purchaseToken) throws AuthenticationException, IOException;

    /**
     * Deprecated with no replacement named. It takes the same GooglePlayPurchase as
     * notifyGooglePlayPurchaseV2, but returns nothing, so no PurchaseResponse is available to the
     * caller.
     */
    @Deprecated
    public void notifyPurchase(GooglePlayPurchase purchase) throws AuthenticationException, IOException;

    /**
     * @deprecated get Google Play IAB inventory from {@link #listGooglePlayIabItemProductInfos()}
     */
    @Deprecated
    public GooglePlayProductInfo[] getPurchasableProductInfos() throws AuthenticationException, IOException, GemPurchaseSuspendedException;

    /**
     * Requests periodic reward grant purchase for a given periodic reward product id.
     *
     * @param productId the periodic reward product id
     * @return PurchaseResponse
     * @throws AuthenticationException if the user is not logged in.
     * @throws IOException             if the provider cannot execute the API call due to network failure or server response.
     */
    public PurchaseResponse requestGooglePlayPeriodicRewardGrant(String productId) throws AuthenticationException, IllegalArgumentException,
            PrivilegedActionException, IOException;

}
