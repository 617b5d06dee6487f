/*
 * Compares the installed version code against the minimum and recommended codes in the login
 * response, and shows an upgrade dialog when the app is behind. Below the minimum, the dialog is
 * forced and has no Not now button; below only the recommended code, it offers one. Either way,
 * Update opens the given URL or the store page, clears the login and finishes the activity.
 */
package com.torsano.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.VersionResponse;
import com.torsano.ApiManager;
import com.torsano.MainActivity;
import com.torsano.android.R;
import com.torsano.widget.AppDialog;

public class UpdateChecker {
    static final String TAG = UpdateChecker.class.getSimpleName();

    MainActivity activity;

    public UpdateChecker(MainActivity activity) {
        this.activity = activity;
    }

    public void checkForUpdate() {
        if ("playstoreNormal".equals("china")) {
            return;
        }
        int code = ApiManager.getAppVersionCode();
        LoginResponse info = ApiManager.getLoginResponse();
        if (info != null) {
            VersionResponse version = info.getVersionResponse();
            if (version != null) {
                Logger.logInfo(TAG, "currentVersionCode = " + code + ", version: " + version.toString());
                // Both comparisons are strict: with minimum 90 and recommended 110, code 80 is
                // forced, 90 or 100 get the optional dialog, and 110 gets none.
                if (code < version.getMinVersion().getCode()) {
                    showUpdateDialog(version.getUpdateUrl(), true);
                } else if (code < version.getRecVersion().getCode()) {
                    showUpdateDialog(version.getUpdateUrl(), false);
                }
            }
        }
    }

    private void showUpdateDialog(final String url, boolean forced) {
        int messageId = forced ? R.string.upgrade_min : R.string.upgrade_rec;
        AppDialog.Builder builder = new AppDialog.Builder(this.activity);
        // Cancelable is off, and for a forced dialog Update is the only button added.
        builder.setTitle(R.string.newversion)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialogInterface, which) -> {
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        this.activity.startActivity(intent);
                    } else { // well, nothing. just log out and get back user to Play Store page
                        Navigator.openPlayStore(this.activity);
                    }
                    ApiManager.clearLogin();
                    this.activity.finish();
                });

        if (!forced) {
            // 새로운 버전의 앱 업데이트 (옵션 - 종료)
            builder.setNegativeButton(R.string.notnow, (dialogInterface, which) -> {
            });
        }

        AppDialog appDialog = builder.show();    // returns the dialog that is shown.

        // The message view is centred after show(), and only when it is found.
        TextView tv = (TextView) appDialog.findViewById(android.R.id.message);

        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
        }
    }

}
