/*
 * Handles the install-referrer broadcast: it URL-decodes the referrer, passes it to
 * SchemeServiceActivity for attribution, stores any invite_id through ApiManager, and then
 * forwards the same intent to the Google Analytics, Branch and Adjust receivers.
 */
package com.torsano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.torsano.util.Logger;

import io.branch.referral.InstallListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReferrerTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = ReferrerTrackingReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(TAG,"com.android.vending.INSTALL_REFERRER received!");
        final String referrer = intent.getStringExtra("referrer");
        Logger.logDebug(TAG,"INSTALL_REFERRER referrer: " + referrer);

        // Stays empty when no invite_id is found or parsing fails, so setInvitationId is called
        // every time.
        String invitation_id = "";
        try {
            String decodeReferrer = URLDecoder.decode(referrer, "UTF-8");
            SchemeServiceActivity.handleAttribution(context, decodeReferrer, "android_install_referrer");
            Logger.logDebug(TAG,"query: " + decodeReferrer);

            // Each part is decoded again after the whole string was decoded:
            // "utm_source=x&invite_id=abc" yields key invite_id and value "abc", and the first
            // match ends the loop.
            String[] parmArr = decodeReferrer.split("&");
            for(String qkv : parmArr) {
                String [] kv = qkv.split("=");
                String key = URLDecoder.decode(kv[0], "UTF-8");
                String value = "";
                if ( kv.length > 1 ) {
                    value = URLDecoder.decode(kv[1], "UTF-8");
                }
                if (key.equals("invite_id")) {
                    invitation_id = value;
                    Logger.logDebug(TAG,"invite_id : " + invitation_id);
                    break;
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        ApiManager.setInvitationId(context, invitation_id);

        new CampaignTrackingReceiver().onReceive(context, intent);
        new InstallListener().onReceive(context, intent);
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
