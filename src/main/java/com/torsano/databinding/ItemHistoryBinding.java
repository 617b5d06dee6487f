/*
 * Binds one history list row from a HistoryInfo and an isMine flag. The history fills two text
 * views and, together with isMine, the profile image, while isMine alone decides the divider.
 * Nothing is observed, so changes inside a HistoryInfo only show after setHistory or
 * invalidateAll. Bit 0x1 marks history, 0x2 marks isMine and 0x4 a full invalidation. Each group
 * of views is refreshed under the mask of the inputs it reads.
 */
package com.torsano.databinding;

import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramezo.api.dto.Location;
import com.torsano.android.R;
import com.torsano.model.HistoryInfo;
import com.torsano.util.ViewUtils;
import com.torsano.widget.UserProfileImageView;

public class ItemHistoryBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The two buttons are found by id. Slots 1 to 4 hold views with bound values, found by
        // their tags.
        sViewsWithIds.put(R.id.more_button, 5);
        sViewsWithIds.put(R.id.message_button, 6);
    }

    private final View divider;

    private final TextView infoText;

    public final Button messageButton;

    public final Button moreButton;

    public final UserProfileImageView profileImage;

    private final ConstraintLayout rootLayout;

    public final TextView nameText;

    private long mDirtyFlags = -1L;

    private boolean mIsMine;
    private HistoryInfo mHistory;

    public ItemHistoryBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed slots: setHistory stores the object without registering it for change
        // callbacks.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider = (View) bindings[2];
        this.divider.setTag(null);
        this.infoText = (TextView) bindings[3];
        this.infoText.setTag(null);
        this.messageButton = (Button) bindings[6];
        this.moreButton = (Button) bindings[5];
        this.profileImage = (UserProfileImageView) bindings[1];
        this.profileImage.setTag(null);
        this.nameText = (TextView) bindings[4];
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies inside every mask in executeBindings, so texts, divider and profile image
            // are all redone.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setHistory(HistoryInfo History) {
        this.mHistory = History;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Ids 25 here and 38 in setIsMine are the ids setVariable checks.
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    public void setIsMine(boolean isMine) {
        this.mIsMine = isMine;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HistoryInfo history = mHistory;
        boolean isMine = mIsMine;
        java.lang.String nameTextAndroidStringHistory_item_secondary_infoLocationGetCountry1 = null;
        Location historyLocation = null;
        java.lang.String historySimpleName = null;
        // read !isMine
        boolean isMine_1 = false;
        // read history.location.country
        java.lang.String historyLocationCountry = null;
        // read history.age
        int historyAge = 0;

        // 0x7 is all three bits. The inner checks split the work so only the values of the changed
        // inputs are recomputed.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {



                // With no history, age stays 0 and the location, country and simple name stay
                // null. These are still passed to the format string below.
                if (history != null) {
                    // read history.location
                    historyLocation = history.getLocation();
                    // read history.age
                    historyAge = history.getAge();
                    // read history.simpleName
                    historySimpleName = history.getSimpleName();
                }


                // read history.location.country
                historyLocationCountry = historyLocation != null ? historyLocation.getCountry() : null;
                // Age and country fill the format arguments of
                // R.string.history_item_secondary_info. For example, age 30 with country "FR"
                // passes (30, "FR"); a missing location passes null for the country.
                nameTextAndroidStringHistory_item_secondary_infoLocationGetCountry1 = this.nameText.getResources().getString(R.string.history_item_secondary_info, historyAge, historyLocationCountry);
            }
            if ((dirtyFlags & 0x6L) != 0) {



                // read !isMine
                isMine_1 = !isMine;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The divider receives true when isMine is false, and false when it is true.
            ViewUtils.setGone(this.divider, isMine_1);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The simple name goes to infoText, and the formatted age-and-country string goes to
            // nameText.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.infoText, historySimpleName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameTextAndroidStringHistory_item_secondary_infoLocationGetCountry1);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The profile image reads both inputs, so it is refreshed for bit 0x1 or 0x2 as well
            // as for 0x4. A null history is passed through as is.
            UserProfileImageView.setProfile(this.profileImage, history, isMine);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (25 == variableId) {
            setHistory((HistoryInfo) variable);
        } else if (38 == variableId) {
            // Unboxing the Boolean means a null value throws NullPointerException.
            setIsMine((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    public HistoryInfo getHistory() {
        return mHistory;
    }

    public boolean getIsMine() {
        return mIsMine;
    }

    public static ItemHistoryBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any other tag, or no tag, throws a RuntimeException before a binding is built.
        if (!"layout/item_history_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemHistoryBinding(bindingComponent, view);
    }
}
