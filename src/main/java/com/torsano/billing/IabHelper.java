/*
 * Wraps the AIDL billing service, one setup per helper. startSetup binds the service and sets
 * setupDone only after isBillingSupported answers OK; every other call checks setupDone and the
 * volatile service field, and dispose clears both for good. A purchase keeps its request code,
 * item type and listener in fields until handleActivityResult matches the code, hands the listener
 * its single result and clears it, so only one flow is tracked at a time. queryInventory pages
 * through owned purchases and then asks for product details in batches, and consume spends a
 * purchase token.
 */
package com.torsano.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.torsano.util.Logger;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3): setup, inventory, purchase flow and
 * consumption. Purchases are checked by the server (IabManager reports each one), so no signature is
 * verified here. queryInventory and consume block; call them off the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Codes the service puts under RESPONSE_CODE; only these four are named, and any other value
     * is passed through unchanged inside an IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * The helper's own failure codes, all negative in the -10xx range, used for problems found on
     * this side of the service call.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    public static final int IABHELPER_NOT_SET_UP = -1011;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Every service call names API version 3, which isBillingSupported must accept during setup.
     */
    private static final int API_VERSION = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    /** Google Play answers at most this many products per getSkuDetails call. */
    private static final int SKU_DETAILS_BATCH = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Told how a purchase flow ended; purchase is null unless the result is a success. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int requestCode, IabResult result, Purchase purchase);
    }

    /**
     * Always the application context (see the constructor), so the helper never keeps an activity
     * alive.
     */
    private final Context context;
    /**
     * volatile because the connection callbacks write it on the main thread while the blocking
     * queries read it on worker threads. Each reader copies it into a local once, so a disconnect
     * mid-call cannot swap it between the check and the use.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * setupDone turns true only after a successful support check. disposed never turns back to
     * false, so a disposed helper can never be set up again.
     */
    private boolean setupDone;
    private boolean disposed;

    /**
     * State of the running purchase flow: set when the buy screen starts and cleared by
     * handleActivityResult.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds Google Play's billing service and checks that in-app billing is supported. Without a
     * billing service on the device the listener hears BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup may run only once per helper; a second call, or a call after dispose, throws.
        if (setupDone || disposed) {
            throw new IllegalStateException("IAB helper is already set up or disposed.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.logDebug(TAG, "Billing service disconnected.");
                // Only the service is dropped and setupDone stays true, so later calls see a null
                // service and fail with IABHELPER_NOT_SET_UP until onServiceConnected runs again.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored: no service is kept and the
                // listener is not called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface returns null for a null binder, which is reported like a missing
                // service.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any nonzero answer, such as 3 for BILLING_UNAVAILABLE, reaches the listener
                    // as is and leaves setupDone false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Set before the listener runs, so the listener may start queries or a
                    // purchase at once.
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to one package makes it explicit, which bindService requires on
        // recent Android versions.
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            // bindService returns false when no matching service exists. A SecurityException is
            // handled the same way, so both report BILLING_UNAVAILABLE to the listener
            // synchronously.
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Cleared so that dispose does not try to unbind a connection that was never bound.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        setupDone = false;
        // This also makes a late onServiceConnected return early instead of storing the service
        // again.
        disposed = true;
        if (serviceConnection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection it does not know,
                // and that is swallowed so dispose always runs to the end.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
        }
        serviceConnection = null;
        service = null;
        // With no listener left, a purchase result that arrives after dispose makes
        // handleActivityResult return false.
        purchaseListener = null;
    }

    /**
     * Starts Google Play's purchase screen for the product. The outcome reaches the listener through
     * handleActivityResult with the same request code, or at once when the flow cannot start.
     */
    public void launchPurchaseFlow(WeakReference<Activity> activityReference, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        // The service is read once into a local, so a disconnect during this call cannot change
        // it.
        IInAppBillingService billing = service;
        // The activity is held weakly; if it has already been collected, the flow reports
        // IABHELPER_NOT_SET_UP instead of starting.
        Activity activity = activityReference.get();
        if (!setupDone || billing == null || activity == null) {
            listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_NOT_SET_UP,
                    "IAB helper is not set up."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, developerPayload);
            int response = getResponseCode(buyIntentBundle);
            // A refused buy intent, such as code 6 for BILLING_RESPONSE_RESULT_ERROR, is reported
            // at once and nothing is stored.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(requestCode, new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only once the buy intent is in hand, just before the screen is started.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            purchaseItemType = ITEM_TYPE_INAPP;
            // The result comes back to this activity's onActivityResult with requestCode, and the
            // caller must pass it on to handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The listener was stored before sending failed, so it is cleared to keep a later
            // activity result from calling it a second time.
            purchaseListener = null;
            listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the purchase screen. Returns false when the request code is not the one of
     * the running purchase flow.
     */
    public boolean handleActivityResult(WeakReference<Activity> activityReference, int requestCode, int resultCode,
                                        Intent data) {
        // A result for another request code, or any result when no flow is pending, is left for
        // the caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before calling out, so each flow reports exactly once, even if the listener
        // starts a new flow.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        // getResponseCode treats missing extras or a missing RESPONSE_CODE as OK, so only an
        // explicit code marks a failure.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Four outcomes: RESULT_OK with code 0 is a purchase; RESULT_OK with another code passes
        // that code on (6 stays 6); RESULT_CANCELED becomes IABHELPER_USER_CANCELLED; any other
        // result code is unknown.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "IAB returned null purchaseData"), null);
                return true;
            }
            try {
                // Uses the item type recorded when the flow started; dataSignature may be null.
                Purchase purchase = new Purchase(purchaseItemType, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(requestCode, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(requestCode, new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(requestCode, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The purchases the user owns and, with querySkuDetails, the store details of the given
     * products. Blocks.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Fails with IABHELPER_NOT_SET_UP before any remote call when setup has not finished or
        // the service is gone.
        IInAppBillingService billing = requireService();
        Inventory inventory = new Inventory();
        try {
            // Owned purchases come first because querySkuDetails also asks for the details of
            // every owned product.
            queryPurchases(billing, inventory);
            if (querySkuDetails) {
                querySkuDetails(billing, inventory, moreSkus);
            }
        } catch (RemoteException e) {
            // RemoteException and JSONException from either query become IabException, while an
            // IabException thrown by the helpers passes through unchanged.
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."));
        } catch (JSONException e) {
            throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
        }
        return inventory;
    }

    /**
     * Consumes the purchase with Google Play so the product can be bought again. Blocks.
     */
    public void consume(Purchase purchase) throws IabException {
        IInAppBillingService billing = requireService();
        // Only inapp purchases can be consumed; any other type fails before the service is
        // contacted.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed."));
        }
        String token = purchase.getToken();
        // A null or empty token fails here, before the service is called.
        if (token == null || token.isEmpty()) {
            throw new IabException(new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                    + purchase.getSku() + " " + purchase));
        }
        try {
            // A nonzero reply fails, carrying the service's own code in the result.
            int response = billing.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(new IabResult(response, "Error consuming sku " + purchase.getSku()));
            }
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while consuming. PurchaseInfo: " + purchase));
        }
    }

    /**
     * Shared precondition of the blocking calls; it returns the service read once, so each caller
     * uses one reference throughout.
     */
    private IInAppBillingService requireService() throws IabException {
        IInAppBillingService billing = service;
        if (!setupDone || billing == null) {
            throw new IabException(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."));
        }
        return billing;
    }

    private void queryPurchases(IInAppBillingService billing, Inventory inventory) throws RemoteException, JSONException,
            IabException {
        // Owned purchases come in pages. The first call passes null to start at the beginning, a
        // non-empty INAPP_CONTINUATION_TOKEN asks for the next page, and null or empty ends the
        // loop.
        String continueToken = null;
        do {
            Bundle ownedItems = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            // One failed page aborts the whole query, and the purchases already gathered are
            // dropped with the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."));
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (purchaseDataList != null) {
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    // Signatures pair with purchase data by index: with 3 data entries and 2
                    // signatures, the third purchase gets a null signature rather than an error.
                    String signature = signatureList != null && i < signatureList.size() ? signatureList.get(i) : null;
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signature));
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && !continueToken.isEmpty());
    }

    private void querySkuDetails(IInAppBillingService billing, Inventory inventory, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        ArrayList<String> skus = new ArrayList<>();
        // Collects owned products first, then moreSkus, skipping nulls and duplicates while
        // keeping first-seen order.
        for (Purchase purchase : inventory.getAllPurchases()) {
            if (!skus.contains(purchase.getSku())) {
                skus.add(purchase.getSku());
            }
        }
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (sku != null && !skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // Batches of at most SKU_DETAILS_BATCH ids: 45 ids go as 20, 20 and 5, and an empty list
        // makes no call at all.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<>(skus.subList(from, Math.min(skus.size(), from + SKU_DETAILS_BATCH))));
            Bundle skuDetails = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            // A reply without the detail list is an error either way: its own code when nonzero,
            // otherwise IABHELPER_BAD_RESPONSE.
            if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
                int response = getResponseCode(skuDetails);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(new IabResult(response, "Error refreshing inventory (querying prices of items)."));
                }
                throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with neither"
                        + " an error nor a detail list."));
            }
            ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (responseList != null) {
                for (String json : responseList) {
                    // Every detail is tagged inapp. A malformed entry throws JSONException, which
                    // queryInventory turns into IABHELPER_BAD_RESPONSE.
                    inventory.addSkuDetails(new BillingSkuInfo(ITEM_TYPE_INAPP, json));
                }
            }
        }
    }

    /** The RESPONSE_CODE of a bundle Google Play returned; a missing code means OK. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle is handled like a missing code and counts as OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // A Long code is narrowed to int.
            return (int) ((Long) code).longValue();
        }
        // Any other type, such as a String, maps to IABHELPER_BAD_RESPONSE.
        return IABHELPER_BAD_RESPONSE;
    }
}
