package com.torsano.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class UriPermissionUtils {

    /**
     * Grants read and write access to the uri to every activity that can handle the intent.
     */
    public static void grantUriPermissionToIntentApps(Context context, Intent intent, Uri imageUri) {
        PackageManager pm = context.getPackageManager();
        // Only activities in the default category are matched. Each handler's package keeps read
        // and write access until the grant is revoked.
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : handlers) {
            context.grantUriPermission(info.activityInfo.packageName, imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
