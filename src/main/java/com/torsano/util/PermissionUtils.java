/*
 * Checks runtime permissions and asks for missing ones behind a dialog that names each missing
 * permission by its system label.
 */
package com.torsano.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torsano.android.R;
import com.torsano.widget.AppDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * True only when every listed permission is granted. It stops at the first missing one, and an
     * empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean hasPermissions = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }
        }
        return hasPermissions;
    }

    /**
     * The dialog lists one line per ungranted permission under the explanation text and cannot be
     * dismissed without pressing OK. OK requests only those permissions, passing requestCode
     * through to the activity's result callback.
     */
    public static void requestPermissions(final Activity activity, final int requestCode, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<String>();
        String message = activity.getString(R.string.needs_additional_permissions) + "\n";
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);

                message += "\n- " + getPermissionLabel(activity, permission);
            }
        }
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode));

        AppDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Falls back to the raw permission string when the system does not know it, so the dialog
     * still shows a line for it.
     */
    public static String getPermissionLabel(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        String label = permission;
        try {
            label = pm.getPermissionInfo(permission, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }
}
