/*
 * Puts one bullet span over the whole text each time text is set, including at construction.
 */
package com.torsano.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class BulletTextView extends TextView {
    private boolean applyingBullets = false;

    public BulletTextView(Context context) {
        super(context);

        applyBullets();
    }

    public BulletTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBullets();
    }

    public BulletTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyBullets();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        applyBullets();
    }

    /**
     * super.setText below passes through the overridden setText, which calls this again; the flag
     * makes that nested call just reset itself and return, so the span is applied once per outside
     * setText.
     */
    public void applyBullets() {
        if (applyingBullets) {
            applyingBullets = false;
            return;
        }

        CharSequence text = getText();

        // Empty text gets no span and leaves the flag clear.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        applyingBullets = true;

        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new BulletSpan(16), 0, text.length(), 0);

        super.setText(spannableString);
    }
}
