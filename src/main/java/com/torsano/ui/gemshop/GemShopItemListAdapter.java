/*
 * Supplies the gem shop list: one row per ItemInfo, followed by one last row whose layout depends
 * on the subscription state. getItemCount is the item count plus one. getItemViewType gives 0 for
 * product rows and 1 to 4 for the last row, and createGemViewHolder maps those numbers to holder
 * classes that each bind themselves through bind(adapter, position). Product rows show an icon
 * found by resource name, an optional badge, an HTML description and a price, and report clicks
 * through ItemActionListener with a three-second throttle. The last row reads subscriptionInfo or
 * the next periodic reward time, and its countdown form sets the not-received state once less than
 * a second remains.
 */
package com.torsano.ui.gemshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.base.view.ViewExtensions;
import com.torsano.base.thread.MainThreadHandler;
import com.torsano.model.ItemInfo;
import com.torsano.model.SubscriptionItemInfo;
import com.torsano.util.CompatUtils;
import com.torsano.util.Logger;
import com.torsano.util.NumberFormats;
import com.torsano.util.StrikeThroughTagHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GemShopItemListAdapter extends RecyclerView.Adapter {

    private static String TAG = GemShopItemListAdapter.class.getSimpleName();

    private final List<ItemInfo> items = new ArrayList<>();
    private SubscriptionItemInfo subscriptionInfo;
    private StrikeThroughTagHandler tagHandler = new StrikeThroughTagHandler();
    /**
     * Starts as NO_ITEM, so the last row is the plain footer (type 1) until a state is set.
     */
    private GemSubscriptionState subscriptionState = GemSubscriptionState.NO_ITEM;
    /**
     * A value of 0 selects single-column list cells; any other value selects grid cells and is the
     * modulus for hiding dividers.
     */
    private final int spanCount;
    private ItemActionListener itemListener;

    public interface ItemActionListener {
        void onItemClick(String productId);

        void onDailyRewardGranted(String productId);
    }

    public enum GemSubscriptionState {
        NO_ITEM, NOT_SUBSCRIBING, SUBSCRIBING_NOT_RECEIVED, SUBSCRIBING_RECEIVED
    }

    public GemShopItemListAdapter(int spanCount, ItemActionListener listener) {
        this.spanCount = spanCount;
        itemListener = listener;
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, and an empty name also gives 0; bind
     * treats 0 as no icon and hides the image.
     */
    private static int getDrawableId(Context context, String iconId) {
        if (!TextUtils.isEmpty(iconId)) {
            int id = context.getResources().getIdentifier(iconId, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    private Spanned formatDescription(String text) {
        // Removes every "gems" substring before parsing, so "100 gems" becomes "100 "; tagHandler
        // receives any tags that Html does not handle itself.
        return Html.fromHtml(text.replace("gems", ""), null, tagHandler);
    }

    SubscriptionItemInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setSubscriptionState(GemSubscriptionState state) {
        subscriptionState = state;
        // The last row's index equals items.size(): with 6 items it is position 6. Notifying it
        // makes getItemViewType run again, so a new state gets a holder of the matching type.
        notifyItemChanged(items.size());
    }

    public BaseViewHolder createGemViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder holder;

        // These numbers must match the ones getItemViewType returns for the last row; 0 and any
        // other value fall to the product cell.
        switch (viewType) {
            case 1: // footer
                View footerView = inflater.inflate(R.layout.item_gemshop_footer, parent, false);
                holder = new BaseViewHolder(footerView);
                break;

            case 2: // subscription offer
                View subscribingView = inflater.inflate(R.layout.item_gemshop_subscription, parent, false);
                holder = new SubscribingViewHolder(subscribingView);
                break;

            case 3: // daily gem not yet received
                View dailyGemView = inflater.inflate(R.layout.item_gemshop_subscription_daily_gem, parent, false);
                holder = new DailyGemViewHolder(dailyGemView);
                break;

            case 4: // daily gem received
                View dailyGemReceivedView = inflater.inflate(R.layout.item_gemshop_subscription_daily_gem_received, parent, false);
                holder = new CountdownViewHolder(dailyGemReceivedView);
                break;

            default: // gem item
                if (spanCount == 0) {
                    View v = inflater.inflate(R.layout.item_gemshop_list, parent, false);
                    holder = new ItemViewHolder(v);
                } else {
                    View gv = inflater.inflate(R.layout.item_gemshop_grid, parent, false);
                    holder = new GridItemViewHolder(gv);
                }
                break;
        }
        return holder;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(this, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The switch covers all four states, so the last row always gets 1 to 4; every other
        // position is a product row.
        if (position == getItemCount() - 1) {
            switch (subscriptionState) {
                case NOT_SUBSCRIBING:
                    return 2;
                case NO_ITEM:
                    return 1;
                case SUBSCRIBING_NOT_RECEIVED:
                    return 3;
                case SUBSCRIBING_RECEIVED:
                    return 4;
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        // The extra row is the last one; with no items the count is 1, and that row is the only
        // one.
        return items.size() + 1;
    }

    public void setItems(List<? extends ItemInfo> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * GridLayoutManager's span lookup uses this to give the last row the full width.
     */
    public boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createGemViewHolder builds only BaseViewHolder subclasses.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGemViewHolder(parent, viewType);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default; the plain footer (type 1) relies on this.
         */
        public void bind(GemShopItemListAdapter adapter, int position) {
        }
    }

    private class ItemViewHolder extends BaseViewHolder {
        final TextView nameView;
        final TextView buyButton;
        final ImageView badgeView;
        final ImageView gemImage;

        ItemViewHolder(View v) {
            super(v);

            buyButton = (TextView) v.findViewById(R.id.buyButton);
            gemImage = (ImageView) v.findViewById(R.id.gem_image);
            nameView = (TextView) v.findViewById(R.id.name);
            badgeView = (ImageView) v.findViewById(R.id.badge_mark);
        }

        @Override
        public void bind(GemShopItemListAdapter adapter, int position) {
            super.bind(adapter, position);

            // Product rows occupy positions 0 to items.size() - 1, so this index is always in
            // range.
            ItemInfo item = items.get(position);
            int drawableId = getDrawableId(itemView.getContext(), item.getIconId());
            if (drawableId == 0) {
                gemImage.setImageDrawable(null);
                gemImage.setVisibility(View.INVISIBLE);
            } else {
                gemImage.setImageResource(drawableId);
                gemImage.setVisibility(View.VISIBLE);
                Drawable drawable = gemImage.getDrawable();
                // An animated icon is started on each bind so its frames play.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }

            if (item.getBadgeUrl() != null) {
                Uri uri = Uri.parse(item.getBadgeUrl());
                badgeView.setImageURI(uri);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

            // When an old description exists, it is placed directly before the new one with no
            // separator.
            String desc = !TextUtils.isEmpty(item.getOldDescription()) ? item.getOldDescription() + item.getNewDescription()
                    : item.getNewDescription();
            nameView.setText(formatDescription(desc), TextView.BufferType.SPANNABLE);
            buyButton.setText(item.getPrice());
            if (itemListener != null) {
                // Ignore repeated clicks for 3 seconds.
                ViewExtensions.clicks(itemView).throttleFirst(3L, TimeUnit.SECONDS).subscribe(o -> {
                    itemListener.onItemClick(item.getProductId());
                });
            }
        }
    }

    private class GridItemViewHolder extends ItemViewHolder {
        private View dividerView;

        GridItemViewHolder(View v) {
            super(v);
            dividerView = v.findViewById(R.id.right_divider);
        }

        @Override
        public void bind(GemShopItemListAdapter adapter, int position) {
            super.bind(adapter, position);
            // The divider is hidden in the last column: with spanCount 3, positions 2, 5 and 8
            // have none. This works because product positions start at 0 and the full-width row
            // comes after them.
            dividerView.setVisibility((position % GemShopItemListAdapter.this.spanCount == GemShopItemListAdapter.this.spanCount - 1)
                    ? View.GONE : View.VISIBLE);
        }
    }

    private class DailyGemViewHolder extends BaseViewHolder {
        final TextView descView;

        DailyGemViewHolder(View v) {
            super(v);
            descView = (TextView) v.findViewById(R.id.subscribing_desc);
        }

        @Override
        public void bind(GemShopItemListAdapter adapter, int position) {
            super.bind(adapter, position);
            SubscriptionItemInfo info = adapter.getSubscriptionInfo();

            // With no subscription info, the row keeps its inflated text and gets no click
            // handler.
            if (info == null) {
                return;
            }

            Long periodicGemsAmount = info.getPeriodicGemsAmount();
            if (periodicGemsAmount != null) {
                Context context = itemView.getContext();
                // The amount is formatted with US grouping and inserted into an HTML string
                // resource before it is parsed.
                String desc =  context.getString(R.string.gem_subscription_daily_gem, NumberFormats.formatNumberUs(periodicGemsAmount)) ;
                descView.setText(CompatUtils.fromHtmlCompat(desc));
            }

            // Ignore repeated clicks for 3 seconds.
            ViewExtensions.clicks(itemView).throttleFirst(3L, TimeUnit.SECONDS).subscribe(o -> {
                Logger.logDebug(TAG, "request daily gems");
                if (itemListener != null) {
                    itemListener.onDailyRewardGranted(info.getProductId());
                }
            });
        }
    }

    private class SubscribingViewHolder extends BaseViewHolder {
        final TextView descView;
        final TextView buyButton;

        SubscribingViewHolder(View v) {
            super(v);
            descView = (TextView) v.findViewById(R.id.subscribing_desc);
            buyButton = (TextView) v.findViewById(R.id.buyButton);
        }

        @Override
        public void bind(GemShopItemListAdapter adapter, int position) {
            super.bind(adapter, position);
            SubscriptionItemInfo info = adapter.getSubscriptionInfo();

            // With no subscription info, the row keeps the text from its inflated layout.
            if (info == null) {
                return;
            }

            Context context = itemView.getContext();
            Long totalGemsAmount = info.getTotalGemsAmount();
            if (totalGemsAmount != null) {
                String desc = context.getString(R.string.gem_subscribing_desc, NumberFormats.formatNumberUs(totalGemsAmount));
                descView.setText(CompatUtils.fromHtmlCompat(desc));
            }
            // Shows the price followed by " / " and the localized month unit.
            buyButton.setText(info.getPrice() + " / " + context.getString(R.string.unit_month));
        }
    }

    private class CountdownViewHolder extends BaseViewHolder {
        final TextView clockView;

        CountdownViewHolder(View v) {
            super(v);
            clockView = (TextView) v.findViewById(R.id.clock);
        }

        @Override
        public void bind(GemShopItemListAdapter adapter, int position) {
            super.bind(adapter, position);
            // The clock is only set on bind; the activity's one-minute timer sets the state each
            // tick, which notifies this row and rebinds it.
            updateClock(adapter);
        }

        @SuppressLint("SetTextI18n")
        private void updateClock(GemShopItemListAdapter adapter) {
            Long nextPeriodicRewardTime = ApiManager.getNextPeriodicRewardTime();
            // With no reward time, the clock keeps whatever text it had before.
            if (nextPeriodicRewardTime == null) {
                return;
            }

            long now = SystemClock.uptimeMillis();
            long remain = nextPeriodicRewardTime - now;
            if (remain > 1000) {
                // Adding one minute less a millisecond and then truncating rounds up to whole
                // minutes. Example: 90,000 ms becomes 149,999 ms, which shows "00h 02m". The cap
                // at DAY_IN_MILLIS limits the display to "24h 00m".
                long minute = 1000 * 60 - 1; // rounds up to the next minute
                remain = Math.min(remain + minute, DateUtils.DAY_IN_MILLIS);
                long hours = remain / 1000 / 60 / 60;
                long minutes = (remain / 1000 / 60) % 60;
                clockView.setText(String.format(Locale.US, "%02dh %02dm", hours, minutes));
            } else { // if less than equal 1 seconds, switch view
                clockView.setText("00h 00m");
                // One second later the state becomes not-received, and that notifies the last row
                // so it rebinds as the daily-gem cell (type 3).
                MainThreadHandler.getInstance().postDelayed(() -> adapter.setSubscriptionState(GemSubscriptionState.SUBSCRIBING_NOT_RECEIVED), 1000L);
            }
        }
    }
}
