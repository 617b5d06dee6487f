/*
 * Static helpers that read the app's own label and version from the package manager. Each falls
 * back to a fixed value instead of throwing: the unknown-name string resource, 0, or an empty
 * string. Both version getters share getPackageInfo, which looks up this package with no flags.
 */
package com.solnorio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Name and version of the app as the package manager reports them, for the rating dialogs and the
 * feedback e-mail.
 */
public final class AppInfo
{
    private AppInfo()
    {
    }

    /**
     * The app's label, or the "unknown application" text when the package manager has none.
     */
    public static String getApplicationName(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A null ApplicationInfo skips the label lookup; a null label from either path falls
        // through to the resource string.
        CharSequence label = applicationInfo == null ? null : packageManager.getApplicationLabel(applicationInfo);
        return label != null ? label.toString() : context.getString(ResourceIds.StringIds.application_name_unknown);
    }

    /**
     * The version code, or 0 when the package cannot be looked up.
     */
    public static Integer getVersionCode(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        // The 0 fallback is autoboxed into the Integer result, so callers never see null here.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version name, or an empty string when the package cannot be looked up.
     */
    public static String getVersionName(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        // Covers both a failed lookup and a package that declares no version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context)
    {
        try
        {
            // Flags 0 asks for no extra package details, which is enough because only versionCode
            // and versionName are read. A NameNotFoundException becomes null, and both version
            // getters turn that into their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
