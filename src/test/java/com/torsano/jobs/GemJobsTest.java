/*
 * Drives the gem shop end to end against a fake Google Play billing service and the test server
 * from RestJobsBase. PaidPlayStore answers the shop's billing calls: it prices every product,
 * hands out a buy intent, remembers the developer payload it was given and records each consumed
 * token. buyHundredGems taps the 100 gems row, then feeds the shop a paid result carrying that
 * same payload. Each test then waits until the UI and server settle and checks the balance: a new
 * account starts at 20 gems, so a purchase ends at 120 and a daily gift at 25.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.torsano.MainActivity;
import com.torsano.MoreActivity;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.ui.gemshop.GemShopActivity;
import com.torsano.util.Navigator;
import com.torsano.util.database.RegionInappItemDatabase;
import com.torsano.widget.GemButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Gem shop and purchase, daily gem box, gem balance, region items. */
public class GemJobsTest extends RestJobsBase {

    /** A Play Store that knows the three gem products and charges for what is bought. */
    static class PaidPlayStore extends IInAppBillingService.Stub {
        /**
         * Set by getBuyIntent and echoed back in the purchase data, so the shop sees the payload
         * it sent.
         */
        String payload;
        /**
         * Purchase tokens in the order the shop consumed them; tests wait until this is non-empty.
         */
        final ArrayList<String> consumed = new ArrayList<>();

        /**
         * 0 is the billing API's OK code, so the shop treats billing as available.
         */
        @Override public int isBillingSupported(int api, String pkg, String type) { return 0; }

        @Override public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                // Every requested SKU gets the same price; 1990000 micros is 1.99 times 1,000,000.
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,"
                        + "\"price_currency_code\":\"USD\"}");
            }
            Bundle b = new Bundle();
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override public Bundle getBuyIntent(int api, String pkg, String sku, String type, String developerPayload) {
            payload = developerPayload;
            Bundle b = new Bundle();
            // The action only needs to exist: the shop launches this through an intent sender, and
            // Robolectric records that launch without running it.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("play.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override public Bundle getPurchases(int api, String pkg, String type, String token) {
            Bundle b = new Bundle();
            // Empty lists mean the account owns nothing, so the shop has no earlier purchase to
            // consume at startup.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }

        /**
         * Returns the OK code so the shop continues after consuming.
         */
        @Override public int consumePurchase(int api, String pkg, String token) { consumed.add(token); return 0; }
    }

    private GemShopActivity openShop(MainActivity main) throws Exception {
        Navigator.openGemShop(main);
        return follow(main, GemShopActivity.class);
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so a phone-sized
     * pass is forced here. The first row whose shown text contains the given text is returned;
     * otherwise the assertion lists every text the list shows.
     */
    private static View itemShowing(Activity shop, String text) {
        RecyclerView list = shop.findViewById(R.id.itemList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ProgramStartTest.shownTexts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no item " + text + " in " + ProgramStartTest.shownTexts(list));
    }

    /** Taps the 100 gems item and hands the shop the Play Store's paid answer for the order. */
    private static void buyHundredGems(GemShopActivity shop, PaidPlayStore play, String orderId) throws Exception {
        // The trailing space keeps "100" from matching a longer number such as "1000".
        itemShowing(shop, "100 ").performClick();
        ProgramStartTest.settle();
        // The shop matches results by request code, so the code from its own intent-sender launch
        // is passed back.
        int requestCode = shadowOf(shop).getLastIntentSenderRequest().requestCode;
        // Response code 0 marks the order paid, and play.payload makes the developerPayload match
        // the one the shop sent.
        shop.onActivityResult(requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"" + orderId + "\",\"productId\":\"gems_100\","
                        + "\"purchaseToken\":\"ptok-1\",\"developerPayload\":\"" + play.payload + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
    }

    @Test
    public void buyingGemsReportsReceiptAndConsumeAndRaisesBalance() throws Exception {
        PaidPlayStore play = new PaidPlayStore();
        // Any bindService call for the Play Store component now connects to this fake.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        MainActivity main = signedInMain();
        GemShopActivity shop = openShop(main);

        buyHundredGems(shop, play, "GPA.1");
        GemButton myGem = shop.findViewById(R.id.myGem);
        // 20 starting gems plus the 100 bought gives 120.
        ProgramStartTest.settleUntil(() -> !play.consumed.isEmpty() && Long.valueOf(120L).equals(myGem.getGems()));

        assertEquals(Arrays.asList("ptok-1"), play.consumed);
        assertEquals(120L, server.gems(userId));
        // The consumed token must also reach the server's consume report.
        assertTrue(server.recorded("notifyGooglePlayConsume").toString().contains("ptok-1"));
        assertEquals(120L, (long) myGem.getGems());
    }

    @Test
    public void settingsGemTextShowsTheBalanceAfterAPurchase() throws Exception {
        PaidPlayStore play = new PaidPlayStore();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        MainActivity main = signedInMain();
        main.startActivity(Navigator.moreIntent(main));
        MoreActivity more = follow(main, MoreActivity.class);
        TextView myGems = more.findViewById(R.id.my_gems_text);
        ProgramStartTest.settleUntil(() -> myGems.getText().length() > 0); // 20, or the count an earlier test's account left cached
        // The text must not already read 120, or the later check would prove nothing.
        assertFalse("120".contentEquals(myGems.getText()));

        more.findViewById(R.id.my_gems_buy).performClick();
        buyHundredGems(follow(more, GemShopActivity.class), play, "GPA.2"); // the server credits an order once
        ProgramStartTest.settleUntil(() -> server.gems(userId) == 120L && "120".contentEquals(myGems.getText()));

        assertEquals(120L, server.gems(userId));
        assertEquals("120", myGems.getText().toString());
    }

    @Test
    public void unpaidPurchaseIsNotCredited() throws Exception {
        MainActivity main = signedInMain(); // the billing stand-in: no Play Store, nothing paid
        GemShopActivity shop = openShop(main);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a bound Play Store the shop shows the no-Google billing message.
        assertTrue(texts(dialog).toString(), texts(dialog).contains(shop.getString(R.string.iabhelper_billing_unavailable_no_google)));
        // The balance stays at the starting 20, and no consume is reported.
        assertEquals(20L, server.gems(userId));
        assertTrue(server.recorded("notifyGooglePlayConsume").isEmpty());
    }

    @Test
    public void suspendedPurchaseShowsTheErrorView() throws Exception {
        MainActivity main = signedInMain();
        // Marks this user's gem purchases as suspended on the server before the shop loads.
        server.suspendGemPurchases(userId, "2099-01-01");
        GemShopActivity shop = openShop(main);
        ProgramStartTest.settleUntil(() -> texts(shop).contains(shop.getString(R.string.gemshop_380_unexpected_error)));

        assertTrue(texts(shop).contains(shop.getString(R.string.gemshop_380_unexpected_error)));
    }

    @Test
    public void dailyGemBoxGivesOneClaim() throws Exception {
        GemShopActivity shop = openShop(signedInMain());
        ((View) ProfileJobsTest.field(ProfileJobsTest.field(shop, "binding"), "contentLayout")).performClick();
        ProgramStartTest.settle();
        android.app.DialogFragment box = (android.app.DialogFragment) shop.getFragmentManager().findFragmentByTag("DailyRewardDialog");

        // Two gifts are tapped, yet only one claim may count: 20 plus 5 gives 25, not 30.
        box.getView().findViewById(R.id.gift_1).performClick();
        ProgramStartTest.settle();
        box.getView().findViewById(R.id.gift_2).performClick();
        String result = shop.getString(R.string.daily_reward_dialog_result, 5L);
        GemButton myGem = shop.findViewById(R.id.myGem);
        ProgramStartTest.settleUntil(() -> ProgramStartTest.shownTexts(box.getView()).contains(result) && Long.valueOf(25L).equals(myGem.getGems()));

        assertEquals(25L, server.gems(userId));
        assertTrue(ProgramStartTest.shownTexts(box.getView()).contains(result));
        assertEquals(25L, (long) myGem.getGems());
    }

    @Test
    public void regionItemsAreFetchedAndStoredAtStart() throws Exception {
        signedInMain();
        // Sign-in alone should fill the local region item store with the server's two items.
        assertEquals(2, RegionInappItemDatabase.getInstance().getAll().size());
    }
}
