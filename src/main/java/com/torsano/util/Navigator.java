package com.torsano.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solnorio.AppRater;
import com.torsano.MainActivity;
import com.torsano.android.R;
import com.torsano.ui.friend.UserProfileEditActivity;
import com.torsano.ui.gemshop.GemShopActivity;

/**
 * Builds the intents that move between the app's screens. Screens that live in later build
 * layers are addressed by class name.
 */
public final class Navigator {
    private static final String PACKAGE = "com.torsano.android";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=" + PACKAGE;

    private Navigator() {
    }

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    /**
     * The login screen as a fresh task. With logoutOrDeleteAccount it skips the splash and shows
     * the sign-up intro (LoginActivity reads LOGOUT_OR_DELETE_ACCOUNT).
     */
    public static Intent loginIntent(Context context, boolean logoutOrDeleteAccount) {
        Intent intent = screen(context, "com.torsano.LoginActivity");
        intent.putExtra("LOGOUT_OR_DELETE_ACCOUNT", logoutOrDeleteAccount);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent mainIntent(Context context) {
        return createMainIntent(context, false);
    }

    /**
     * MainActivity on top of its task; with newTask it also clears whatever ran before it.
     */
    public static Intent createMainIntent(Context context, boolean newTask) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * The settings screen; it shows the login type that LoginManager2 stored.
     */
    public static Intent moreIntent(Context context) {
        Intent intent = screen(context, "com.torsano.MoreActivity");
        com.torsano.login.LoginType loginType = com.torsano.login.LoginManager2.getLoginType();
        if (loginType != null) {
            intent.putExtra("loginType", loginType.getTypeName());
        }
        return intent;
    }

    /**
     * The own profile; showNotificationList ("snl") opens its notification list at once.
     */
    public static Intent profileEditIntent(Context context, boolean showNotificationList) {
        Intent intent = new Intent(context, UserProfileEditActivity.class);
        intent.putExtra("snl", showNotificationList);
        return intent;
    }

    public static Intent friendListIntent(Context context) {
        return screen(context, "com.torsano.ui.friend.FriendListActivity");
    }

    public static Intent inviteFriendsIntent(Context context) {
        return screen(context, "com.torsano.activity.InviteFriendsActivity");
    }

    public static void openGemShop(Context context) {
        Intent intent = new Intent(context, GemShopActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openAbout(Activity activity) {
        activity.startActivity(screen(activity, "com.torsano.AboutActivity"));
    }

    /**
     * The store page of this app: the Play Store app when there is one, else the web page.
     */
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                ToastUtils.showToastRes(context, R.string.activity_not_found, Toast.LENGTH_SHORT);
            }
        }
    }

    public static void shareApp(Activity activity) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_surf_title));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_message, STORE_URL));
        try {
            activity.startActivity(Intent.createChooser(sharingIntent, null));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastRes(activity, R.string.activity_not_found, Toast.LENGTH_SHORT);
        }
    }

    /**
     * An e-mail to the given address; subject may be null.
     */
    public static Intent chooserForEmail(String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        return Intent.createChooser(intent, null);
    }

    /**
     * The rate-this-app prompt through AppRater. immediately (a menu tap) drops the launch count;
     * otherwise AppRater waits for minLaunches launches. AppRater offers no public setter for the
     * remind interval, so remindInterval is not applied; loginId is not used by AppRater either.
     * Feedback goes to the help address of the settings screen, so the prompt asks "like the
     * app?" first and offers the feedback e-mail.
     */
    public static void showReviewDialog(Activity activity, String loginId, boolean immediately, int minLaunches, int remindInterval) {
        new AppRater(activity)
                .setMinLaunchCount(immediately ? 0 : minLaunches)
                .setFeedbackEmail("help@support.example")
                .checkAndShow();
    }
}
