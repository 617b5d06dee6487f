/*
 * Shows notification-style toasts whose content view is built in code. The two factories differ
 * only in the image view they create. Each passes that view with the texts to the private
 * constructor, which lays out a 40 dp image beside a text column and fixes the toast's gravity and
 * duration. show() displays the single toast built there.
 */
package com.torsano.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsano.android.R;
import com.torsano.common.ProfileImages;

/**
 * A toast for incoming notifications: an image on the left (the sender's profile picture, or the
 * app icon), a bold title and the message. An empty title is left out.
 */
public class NotificationToast {

    private final Toast toast;

    /**
     * Takes any View as the image, so both factories share this layout.
     */
    private NotificationToast(Context context, View image, String title, String message, int duration) {
        int padding = dp(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xE6202020);

        int size = dp(context, 40);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        imageParams.rightMargin = padding;
        root.addView(image, imageParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // TextUtils.isEmpty is also true for null, so a null title leaves only the message in the
        // column.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
            texts.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        texts.addView(messageView);
        root.addView(texts);

        // Built on the application context rather than the context passed in, so the toast is not
        // tied to the calling activity.
        toast = new Toast(context.getApplicationContext());
        toast.setView(root);
        // duration goes to Toast unchanged, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        // Pinned to the top edge and stretched to the full width, with no offset.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    private static int dp(Context context, int value) {
        // Truncates toward zero: 12 dp at density 2.625 is 31.5 px, which becomes 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * With the sender's profile picture; until it loads (or without one) the empty-profile image
     * for the gender shows.
     */
    public static NotificationToast makeText(Context context, String profileUrl, String gender, String title, String message, int duration) {
        UserProfileImageView image = new UserProfileImageView(context);
        // A null gender is passed on as an empty string, and the placeholder is chosen before any
        // loading starts.
        int placeholder = ProfileImages.getProfileImageResource(gender == null ? "" : gender, com.torsano.common.EmptyProfileImageType.NORMAL);
        if (profileUrl != null) {
            // With a URL, the placeholder goes to setProfile; without one, the placeholder is set
            // directly and nothing is loaded.
            image.setProfile(profileUrl, placeholder);
        } else {
            image.setImageResource(placeholder);
        }
        return new NotificationToast(context, image, title, message, duration);
    }

    /**
     * With the app's notification icon.
     */
    public static NotificationToast makeTextWithIcon(Context context, String title, String message, int duration) {
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.icon_notification);
        return new NotificationToast(context, image, title, message, duration);
    }

    public void show() {
        // Every call shows the same toast instance.
        toast.show();
    }
}
