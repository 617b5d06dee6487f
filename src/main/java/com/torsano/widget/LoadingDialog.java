/*
 * Builds its whole layout in code: a vertical, centred box with a spinner above a message line
 * that starts hidden. The box is placed in a dialog window whose own background is cleared.
 * setMessage is the only later change, and it shows or hides that line.
 */
package com.torsano.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small undecorated dialog with a spinner and an optional message below it. Not cancelable
 * unless {@link #setCancelable(boolean)} says so.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, because the platform rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 24 dp in pixels, truncated: at density 2.0 this is 48 px, and the message's top gap is
        // 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xCC000000);

        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setVisibility(TextView.GONE);
        content.addView(messageView);

        setContentView(content);
        if (getWindow() != null) {
            // Clears the default window background so only the dark box shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
    }

    /**
     * An empty message hides the text line, leaving the spinner alone.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // TextUtils.isEmpty counts null as empty, so setMessage(null) also hides the line.
        messageView.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
    }
}
