/*
 * A list card that inflates region_inapp_item into itself and keeps its period, price and
 * total-price text views. Two private helpers format a day count, with a large number and a plural
 * unit, and a gem total with US digit grouping.
 */
package com.torsano.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.util.BitmapUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class RegionInappItemView extends RelativeLayout {

    private TextView priceView;
    private TextView totalPriceView;
    private TextView periodView;

    public RegionInappItemView(Context context) {
        super(context);
        initViews();
    }

    public RegionInappItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RegionInappItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.region_inapp_item, this, true);

        periodView = (TextView) findViewById(R.id.period);
        priceView = (TextView) findViewById(R.id.price);
        totalPriceView = (TextView) findViewById(R.id.total_price);
    }

    /**
     * Builds the period text. The 24dp size span covers only the digits, and the plural unit is
     * appended after it at normal size; for 30 the text is "30" followed by the unit text for 30.
     * It appends to the text that is already there, so repeated calls add up.
     */
    private void setUseDays(int days) {
        SpannableStringBuilder span = new SpannableStringBuilder(Integer.toString(days));
        span.setSpan(new AbsoluteSizeSpan(BitmapUtils.dpToPx(24)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(getContext().getResources().getQuantityString(R.plurals.duration_day, days));
        periodView.append(span);
    }

    /**
     * US grouping formats 1234567 as "1,234,567" before it goes into the total_gems string.
     */
    private void setTotalPrice(long price) {
        totalPriceView.setText(getContext().getResources().getString(
                R.string.total_gems, NumberFormat.getNumberInstance(Locale.US).format(price)));
    }
}
