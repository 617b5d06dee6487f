/*
 * A subscription option card that inflates region_subscription_item, sets its own background and
 * keeps its period, price and discount text views. Its discount helper hides the badge for a null
 * rate and otherwise shows the formatted percentage with the number in bold.
 */
package com.torsano.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.android.R;

public class RegionSubscriptionItemView extends RelativeLayout {

    /**
     * The Unicode right-to-left and left-to-right directional marks, each as a one-character
     * string.
     */
    private static final String RLM_MARK = String.valueOf((char) 0x200F);
    private static final String LRM_MARK = String.valueOf((char) 0x200E);

    private TextView periodView;
    private TextView priceView;
    private TextView discountRateView;

    public RegionSubscriptionItemView(Context context) {
        super(context);
        initViews();
    }

    public RegionSubscriptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RegionSubscriptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.region_subscription_item, this, true);
        setBackgroundResource(R.drawable.bg_region_subscription_item);

        periodView = (TextView) findViewById(R.id.period);
        priceView = (TextView) findViewById(R.id.price);
        discountRateView = (TextView) findViewById(R.id.discount_rate);
    }

    /**
     * A null rate hides the badge with GONE, so it takes no space. Any other value shows it.
     */
    private void setDiscountRate(Integer rate) {
        if (rate == null) {
            discountRateView.setVisibility(GONE);
        } else {
            discountRateView.setVisibility(VISIBLE);

            String rateString = String.valueOf(rate);
            SpannableStringBuilder span =
                    new SpannableStringBuilder(getContext().getResources().getString(R.string.percent_discount, rateString));

            // Finds the first place the number appears in the formatted string. For rate 15 the
            // two characters "15" get the bold span, and the rest keeps the normal style.
            int i = span.toString().indexOf(rateString);
            span.setSpan(new StyleSpan(Typeface.BOLD), i, i + rateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Appends rather than replaces, so text already in the view stays in front of the new
            // span.
            discountRateView.append(span);
        }
    }
}
