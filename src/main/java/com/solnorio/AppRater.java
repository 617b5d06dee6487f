package com.solnorio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

/**
 * Shows user dialog for rating an App.
 * <p/>
 * Configurate the class via setter methods before calling {@link #checkAndShow()}.
 */
public class AppRater
{
    private Activity activity;
    private SharedPreferences prefs;

    /**
     * When null, the default dialog is built instead.
     */
    private AlertDialog customRateDialog = null;
    private AlertDialog customFeedbackDialog = null;
    private AlertDialog customLikeAppDialog = null;

    public AppRater(Activity activity)
    {
        this.activity = activity;
        // The file name must match the one in clearPreferences and AppRaterExceptionHandler.
        // Otherwise the crash flag and the clearing would touch a different file. Mode 0 is
        // Context.MODE_PRIVATE.
        prefs = activity.getSharedPreferences("apprate_prefs", 0);
    }

    // number of app launches needed until the user rate dialog is shown
    private long minLaunchCount = 0;
    // days since first app launch until the user rate dialog is shown
    private long daysUntilPrompt = 0;
    // if false, a crash handler is installed and no prompt is shown once the app has crashed
    private boolean monitorCrashes = true;
    // clear app preferences on upgrade
    private boolean clearOnUpgrade = false;
    // setup a local email to retrieve all feedback emails from users that don't want to rate
    private String feedbackEmail;
    /**
     * When null, FeedbackSender uses its own generated subject or body.
     */
    private String feedbackBody;
    private String feedbackSubject;
    // flag if the developer has set a feedback email
    private boolean useFeedbackDialog = false;
    // user rating listener
    private OnClickListener userRateClickListener;
    // user "App like" listener
    private OnClickListener userLikeAppClickListener;
    // user feedback listener
    private OnClickListener customFeedbackClickListener;
    // lister if the dialog was shown
    private ShownCallback promptListener;

    /**
     * Initialize launch counter.
     *
     * @param minLaunchCount number of launches before the dialog is shown
     */
    public AppRater setMinLaunchCount(long minLaunchCount)
    {
        // At 0, the first checkAndShow call already qualifies, because the stored count is
        // incremented to 1 before the comparison.
        this.minLaunchCount = minLaunchCount;
        return this;
    }

    /**
     * Set to false if you don\'t want to prompt for rating if the app has crashed.
     *
     * @param monitorCrashes false to suppress the prompt after a crash
     */
    public AppRater setMonitorCrashes(boolean monitorCrashes)
    {
        this.monitorCrashes = monitorCrashes;
        return this;
    }

    /**
     * Set your own alert dialog for app rating.
     *
     * @param dialog an AlertDialog to show
     */
    public AppRater setCustomRateDialog(AlertDialog dialog)
    {
        customRateDialog = dialog;
        return this;
    }

    /**
     * Set your own feedback dialog.
     *
     * @param dialog an AlertDialog to show
     */
    public AppRater setCustomFeedbackDialog(AlertDialog dialog)
    {
        customFeedbackDialog = dialog;
        return this;
    }

    /**
     * Set your own like app dialog.
     *
     * @param dialog an AlertDialog to show
     */
    public AppRater setCustomLikeAppDialog(AlertDialog dialog)
    {
        customLikeAppDialog = dialog;
        return this;
    }

    /**
     * Set this if you want to send the feedback via email instead of redirecting to
     * rating on the Google Play Store.
     * This will result in showing the {@link #showLikeAppDialog()} or
     * {@link #showCustomLikeAppDialog(android.app.AlertDialog)} instead of the user rate dialog.
     * <p/>
     * Android device, version and app version are added to the feedback automatically.
     *
     * @param email address the feedback is sent to
     */
    public AppRater setFeedbackEmail(String email)
    {
        // Makes checkAndShow open the like-app dialog instead of the rate dialog. The address
        // becomes the mailto recipient.
        useFeedbackDialog = true;
        feedbackEmail = email;
        return this;
    }

    /**
     * This method is used to remove all set shared preferences.
     *
     * @param context context used to access the preferences
     */
    public static void clearPreferences(Context context)
    {
        // Removes every key, including dont_show_again, the crash flag, the launch counters and
        // the stored version code. commit writes synchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("apprate_prefs", 0).edit();
        editor.clear().commit();

        Log.d("AppRater", "Cleared AppRate shared preferences.");
    }

    /**
     * Entry point, ask for the critera and show the dialog if criteria is met.
     * The criteria is checked using the set variables.
     */
    public void checkAndShow()
    {
        Log.d("AppRater", "Init AppRate");

        // Collects the launch count and first-launch date. It is committed only at the end, so on
        // the early return below the launch count is not incremented.
        SharedPreferences.Editor editor = prefs.edit();

        // handle version change and save version change in shared preferences
        handleVersionChange(editor);

        // Called on every check. installExceptionHandler skips the install when our handler is
        // already the default, so repeated calls do not chain handlers.
        if (!monitorCrashes)
        {
            // install the exception handler that records crashes
            installExceptionHandler();
        }

        // Stop if the user doesn't want to be asked again, or if the app has crashed and prompting after a crash is off.
        if (prefs.getBoolean("dont_show_again", false) == true ||
            (prefs.getBoolean("pref_app_has_crashed", false) == true && monitorCrashes == false))
        {
            // handleVersionChange has already stored the version code, even when prompting stops
            // here.
            return;
        }

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A value of 0 means no date is stored yet. The date stays fixed until remindLater or the
        // neutral rate button resets it.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening and launchCount of more than n.
        if (launch_count >= minLaunchCount && System.currentTimeMillis() >= date_firstLaunch +
                (daysUntilPrompt * 24 * 60 * 60 * 1000))
        {
            // Reached once launch_count >= minLaunchCount and daysUntilPrompt days have passed
            // since the first launch. For example, daysUntilPrompt 3 gives 3 * 86,400,000 =
            // 259,200,000 ms. The product is computed in long because daysUntilPrompt is long.
            if (useFeedbackDialog)
            {
                showLikeAppDialog();
            }
            else
            {
                showRateDialog();
            }

            // Fires right after the dialog is shown, before the user has chosen anything.
            if (promptListener != null)
            {
                promptListener.onShown();
            }
        }

        // Dialog button callbacks run later on the UI thread. Their resets therefore commit after
        // these values and override them.
        editor.commit();
    }

    /**
     * Clears the shared preferences on a version upgrade if enabled
     * and stores the current version code.
     *
     * @param editor editor used to store the version code
     */
    private void handleVersionChange(SharedPreferences.Editor editor)
    {
        Integer currentVersionCode = AppInfo.getVersionCode(activity.getApplicationContext());
        // -1 means no version was stored yet, as on the first run. In that case nothing is
        // cleared.
        Integer savedVersionCode = prefs.getInt("pref_app_version_code", -1);

        // Only an upgrade counts. A downgrade or an unchanged version keeps the preferences.
        if (savedVersionCode != -1 && currentVersionCode > savedVersionCode)
        {
            if (clearOnUpgrade)
            {
                // This clears through its own editor. The version code is then put on the caller's
                // editor and committed below, so it survives the clear.
                clearPreferences(activity);
            }
        }

        // store current version in shared preferences
        editor.putInt("pref_app_version_code", currentVersionCode);
        editor.commit();
    }

    /**
     * Replaces the applications default exception handler with a custom handler to determine
     * when the app has crashed.
     * <p/>
     * This sets the {@link #prefs}.pref_app_has_crashed boolean to true if the app has crashed.
     */
    private void installExceptionHandler()
    {
        Log.d("AppRater", "Init AppRate ExceptionHandler");

        Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the existing default handler so that it still runs after the flag is written. The
        // instanceof test prevents wrapping our own handler again.
        if (!(exceptionHandler instanceof AppRaterExceptionHandler))
        {
            Thread.setDefaultUncaughtExceptionHandler(new AppRaterExceptionHandler(exceptionHandler, activity));
        }
    }

    /**
     * Shows the custom rate dialog if one is set, otherwise the default one.
     */
    private void showRateDialog()
    {
        if (customRateDialog != null)
        {
            showCustomRateDialog(customRateDialog);
        }
        else
        {
            createDefaultRateDialog();
        }
    }

    /**
     * Shows the custom like app dialog if one is set, otherwise the default one.
     */
    private void showLikeAppDialog()
    {
        if (customLikeAppDialog != null)
        {
            showCustomLikeAppDialog(customLikeAppDialog);
        }
        else
        {
            createDefaultFeedbackDialog();
        }
    }

    /**
     * Shows the custom send feedback dialog if one is set, otherwise the default one.
     */
    private void showFeedbackDialog()
    {
        if (customFeedbackDialog != null)
        {
            showCustomFeedbackDialog(customFeedbackDialog);
        }
        else
        {
            createDefaultLikeAppDialog();
        }
    }

    /**
     * Show the default rate dialog.
     */
    private void createDefaultRateDialog()
    {
        Log.d("AppRater", "Create default dialog.");

        String title = activity.getString(ResourceIds.StringIds.dialog_title,
                AppInfo.getApplicationName(activity.getApplicationContext()));
        String message = activity.getString(ResourceIds.StringIds.dialog_message,
                AppInfo.getApplicationName(activity.getApplicationContext()));

        String ok = activity.getString(ResourceIds.StringIds.dialog_positive_button);
        String cancel = activity.getString(ResourceIds.StringIds.dialog_neutral_button);
        String never = activity.getString(ResourceIds.StringIds.dialog_negative_button);

        // All three buttons share rateClickListener, which tells them apart by the which argument.
        // Back or an outside touch goes to rateCancelListener instead.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, rateClickListener)
                .setNegativeButton(never, rateClickListener)
                .setNeutralButton(cancel, rateClickListener)
                .setOnCancelListener(rateCancelListener)
                .create()
                .show();
    }

    /**
     * Show the default "do you like the app" dialog.
     */
    private void createDefaultFeedbackDialog()
    {
        Log.d("AppRater", "Create default do you like app dialog.");

        String title = activity.getString(ResourceIds.StringIds.like_app_dialog_title,
                AppInfo.getApplicationName(activity.getApplicationContext()));
        String message = activity.getString(ResourceIds.StringIds.like_app_dialog_message,
                AppInfo.getApplicationName(activity.getApplicationContext()));

        String ok = activity.getString(ResourceIds.StringIds.like_app_dialog_positive_button);
        String never = activity.getString(ResourceIds.StringIds.like_app_dialog_negative_button);

        // There is no neutral button, so likeAppClickListener only sees positive and negative.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, likeAppClickListener)
                .setNegativeButton(never, likeAppClickListener)
                .setOnCancelListener(likeAppCancelListener)
                .create()
                .show();
    }

    /**
     * Show the default send feedback dialog.
     */
    private void createDefaultLikeAppDialog()
    {
        Log.d("AppRater", "Create default send feedback dialog.");

        String title = activity.getString(ResourceIds.StringIds.send_feedback_dialog_title,
                AppInfo.getApplicationName(activity.getApplicationContext()));
        String message = activity.getString(ResourceIds.StringIds.send_feedback_dialog_message,
                AppInfo.getApplicationName(activity.getApplicationContext()));

        String ok = activity.getString(ResourceIds.StringIds.send_feedback_dialog_positive_button);
        String never = activity.getString(ResourceIds.StringIds.send_feedback_dialog_negative_button);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, feedbackClickListener)
                .setNegativeButton(never, feedbackClickListener)
                .setOnCancelListener(feedbackCancelListener)
                .create()
                .show();
    }

    /**
     * Show the customized rate dialog.
     *
     * @param dialog of type {@link AlertDialog}
     */
    private void showCustomRateDialog(AlertDialog dialog)
    {
        Log.d("AppRater", "Create custom dialog.");
        configureDialog(dialog, rateClickListener, rateCancelListener);
    }

    /**
     * Show the customized like app dialog.
     *
     * @param dialog of type {@link AlertDialog}
     */
    private void showCustomLikeAppDialog(AlertDialog dialog)
    {
        Log.d("AppRater", "Create custom do you like app dialog.");
        configureDialog(dialog, likeAppClickListener, likeAppCancelListener);
    }

    /**
     * Show the customized send feedback dialog.
     *
     * @param dialog of type {@link AlertDialog}
     */
    private void showCustomFeedbackDialog(AlertDialog dialog)
    {
        Log.d("AppRater", "Create custom send feedback dialog.");
        configureDialog(dialog, feedbackClickListener, feedbackCancelListener);
    }

    /**
     * Shows the specified dialog and sets the given listeners on it.
     *
     * @param dialog         the dialog to show
     * @param clickListener  listener for all buttons
     * @param cancelListener listener for cancelling the dialog
     */
    private void configureDialog(AlertDialog dialog, DialogInterface.OnClickListener clickListener,
                                 DialogInterface.OnCancelListener cancelListener)
    {
        // user may have provide their own onClickListeners, so override them with ours
        dialog.show();
        // AlertDialog buttons exist only after show(), so getButton would return null before it.
        // This is why show() comes first.
        setButtonListener(dialog, DialogInterface.BUTTON_POSITIVE, clickListener);
        setButtonListener(dialog, DialogInterface.BUTTON_NEUTRAL, clickListener);
        setButtonListener(dialog, DialogInterface.BUTTON_NEGATIVE, clickListener);
        dialog.setOnCancelListener(cancelListener);
    }

    /**
     * Sets a listener on the provided dialog button
     *
     * @param dialog        the dialog to modify
     * @param buttonType    button type
     * @param clickListener the listener to set
     */
    private void setButtonListener(AlertDialog dialog, int buttonType, DialogInterface.OnClickListener clickListener)
    {
        if (dialog != null)
        {
            Button button = dialog.getButton(buttonType);
            // A button the dialog doesn't have, such as a missing neutral button, is skipped.
            if (button != null)
            {
                String text = (String) button.getText();
                dialog.setButton(buttonType, text, clickListener);
            }
        }
    }

    /**
     * Sets a listener to receive the events for the rate button of the dialog.
     */
    public AppRater setUserRateClickListener(OnClickListener userRateClickListener)
    {
        this.userRateClickListener = userRateClickListener;
        return this;
    }

    /**
     * Sets a listener to receive the events of the send feedback dialog.
     */
    public AppRater setCustomFeedbackClickListener(OnClickListener customFeedbackClickListener)
    {
        this.customFeedbackClickListener = customFeedbackClickListener;
        return this;
    }

    /**
     * Callback listener for the user rate dialog.
     * Do cleanup stuff after UI via shared preferences.
     */
    private OnClickListener rateClickListener = new OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Editor editor = prefs.edit();

            switch (which)
            {
                // -1, -3 and -2 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL and
                // BUTTON_NEGATIVE.
                case -1:
                    // rate the app
                    try
                    {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + activity.getPackageName())));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // in case the user does not have the google play store installed
                        Toast toast = Toast.makeText(activity,
                                activity.getString(ResourceIds.StringIds.toast_play_store_missing_error),
                                Toast.LENGTH_SHORT);

                        toast.show();
                    }

                    // Set even when no store app could be opened, so the prompt does not return.
                    editor.putBoolean("dont_show_again", true);
                    break;
                case -3:
                    // remind me later
                    // reset the counter
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    // Restarts both the launch count and the day wait.
                    editor.putLong("launch_count", 0);
                    break;
                case -2:
                    // clicked "No thanks"
                    editor.putBoolean("dont_show_again", true);
                    break;
            }
            // Committed before the user listener runs, so the listener sees the updated
            // preferences.
            editor.commit();

            // dismiss the alert on clicking the button of the choice
            dialog.dismiss();

            // trigger the users listener
            if (userRateClickListener != null)
            {
                userRateClickListener.onClick(dialog, which);
            }
        }
    };

    /**
     * Callback listener for the do you like app dialog dialog.
     * Do cleanup stuff after UI via shared preferences.
     */
    private OnClickListener likeAppClickListener = new OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // dismiss the dialog
            dialog.dismiss();

            switch (which)
            {
                case -1:
                    // user liked the app, should now rate it
                    showRateDialog();
                    break;
                case -2:
                    // user didn't like the app, should send feedback
                    neverShowAgain();
                    // neverShowAgain runs before the feedback dialog appears, so dismissing or
                    // ignoring that dialog cannot bring the prompt back.
                    showFeedbackDialog();
                    break;
            }

            // trigger the users listener
            if (userLikeAppClickListener != null)
            {
                userLikeAppClickListener.onClick(dialog, which);
            }
        }
    };

    /**
     * Callback listener for the send feedback dialog.
     */
    private OnClickListener feedbackClickListener = new OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // A custom listener replaces the email sending entirely. Nothing is written to the
            // preferences on this path.
            if (customFeedbackClickListener != null)
            {
                // trigger the custom users listener
                customFeedbackClickListener.onClick(dialog, which);

                // dismiss the dialog
                dialog.dismiss();
            }
            else
            {
                Editor editor = prefs.edit();

                switch (which)
                {
                    case -1:
                        // Only the positive button sends feedback. The neutral and negative
                        // buttons just dismiss.
                        FeedbackSender feedbackSender = new FeedbackSender(activity);
                        feedbackSender.sendFeedbackEmail(feedbackEmail, feedbackSubject, feedbackBody);
                        break;
                    case -3:
                        // do nothing. be quiet
                        break;
                    case -2:
                        // clicked "No thanks"
                        break;
                }
                editor.commit();

                // dismiss the alert on clicking the button of the choice
                dialog.dismiss();
            }
        }
    };

    /**
     * Set listeners that are called on cancelling the dialogs.
     * These methods set up an automatic "remind me later" method.
     */
    private OnCancelListener rateCancelListener = new OnCancelListener()
    {
        // Back or an outside touch on the rate dialog counts as remind later.
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // remind the user later
            remindLater();
        }
    };

    private OnCancelListener likeAppCancelListener = new OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // remind the user later
            remindLater();
        }
    };

    /**
     * Unlike the other two dialogs, cancelling the feedback dialog stops all future prompts.
     */
    private OnCancelListener feedbackCancelListener = new OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // do not remind the user later
            neverShowAgain();
        }
    };

    /**
     * Use this method for reminding the user later by resetting the counter.
     */
    private void remindLater()
    {
        // Resets both the date and the count, so the full minLaunchCount and daysUntilPrompt wait
        // starts again.
        SharedPreferences.Editor editor = prefs.edit();
        // reset the counter
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        editor.putLong("launch_count", 0);
        editor.commit();
    }

    /**
     * Use this method if you don't want to show the dialog anymore.
     */
    private void neverShowAgain()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dont_show_again", true);
        editor.commit();
    }

    /**
     * Callback method that is called when the dialog is shown to the user.
     */
    public interface ShownCallback
    {
        /**
         * Called when user dialog is shown.
         */
        void onShown();
    }
}
