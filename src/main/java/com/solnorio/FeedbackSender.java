/*
 * Builds a prefilled feedback email and hands it to the system chooser. sendFeedbackEmail
 * assembles a body from string resources plus the device name, OS release and app version, and
 * getDeviceName derives that name from Build fields through capitalize.
 */
package com.solnorio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Class for sending the user feedback via email.
 */
public class FeedbackSender
{

    private Activity activity;

    public FeedbackSender(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Opens an email chooser with the user feedback. The email can only
     * be sent if an application that handles emails is available.
     */
    public void sendFeedbackEmail(String email, String subject, String feedbackBody)
    {
        // A null activity makes the call a silent no-op.
        if (activity != null)
        {
            StringBuilder builder = new StringBuilder();
            // Leading blank lines leave room to type above the separator and device details.
            builder.append("\n\n\n\n");
            builder.append("------------------------------------\n\n");
            builder.append(activity.getString(ResourceIds.StringIds.feedback_email_header)).append("\n\n");

            builder.append("\n" + activity.getString(ResourceIds.StringIds.email_heading_android_device,
                    getDeviceName()));
            builder.append("\n" + activity.getString(ResourceIds.StringIds.email_heading_android_version,
                    Build.VERSION.RELEASE));
            builder.append("\n" + activity.getString(ResourceIds.StringIds.email_heading_app_version,
                    AppInfo.getVersionName(activity)));

            String defaultSubject = activity.getString(ResourceIds.StringIds.feedback_email_subject_line,
                    AppInfo.getApplicationName(activity));

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            // A non-null subject or body replaces the default entirely, so a supplied body drops
            // the built device details.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, (subject == null) ? defaultSubject : subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, (feedbackBody == null) ? builder.toString() : feedbackBody);

            // If no app can handle the chooser intent, the exception is swallowed and nothing is
            // shown.
            try
            {
                activity.startActivity(Intent.createChooser(sendIntent,
                        activity.getString(ResourceIds.StringIds.send_email)));
            }
            catch (ActivityNotFoundException e)
            {
            }
        }
    }

    public String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model already starts with it; the check is
        // case-sensitive, so manufacturer "xyz" with model "xyz Q1" gives "Xyz Q1", while model
        // "XYZ Q1" gives "Xyz XYZ Q1".
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives an empty string.
     */
    private String capitalize(String s)
    {
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
