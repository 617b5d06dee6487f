/*
 * Keeps the history screen in step with two observable inputs. A decoration helper's inset top
 * becomes the root's top padding. An adapter is set on the recycler view, and its emptiness
 * decides which of the list and the two empty-state texts get hidden. Setters and change callbacks
 * only OR bits into mDirtyFlags and request a rebind; executeBindings later reads those bits and
 * recomputes only the values they cover. Bit 0x1 means a new helper, 0x2 a new adapter, 0x4 a
 * helper field change, 0x8 an adapter field change and 0x10 a full invalidation.
 */
package com.torsano.databinding;

import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ui.history.HistoryAdapter;
import com.torsano.util.DecorationHelper;
import com.torsano.util.ViewUtils;

public class FragmentHistoryBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views with bound values (slots 1 to 3) are not listed here. mapBindings places them by
        // their tags, which the constructor then clears.
        sViewsWithIds.put(R.id.toolbar_placeholder, 4);
        sViewsWithIds.put(R.id.back_button, 5);
        sViewsWithIds.put(com.facebook.R.id.title, 6);
    }

    public final ImageButton backButton;

    public final TextView emptyMessageView;

    public final TextView emptyTitleView;

    public final RecyclerView recyclerView;

    private final ConstraintLayout rootLayout;

    public final TextView titleView;

    public final Space toolbarPlaceholder;

    private long mDirtyFlags = -1L;

    private DecorationHelper mDecorationHelper;
    private HistoryAdapter mAdapter;

    public FragmentHistoryBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument is the number of observed slots. updateRegistration below uses slots 0
        // and 1, so it must stay at least 2.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.backButton = (ImageButton) bindings[5];
        this.recyclerView = (RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emptyTitleView = (TextView) bindings[2];
        this.emptyTitleView.setTag(null);
        this.emptyMessageView = (TextView) bindings[3];
        this.emptyMessageView.setTag(null);
        this.titleView = (TextView) bindings[6];
        this.toolbarPlaceholder = (Space) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is part of every mask in executeBindings, so a full invalidation refreshes
            // padding, adapter and visibility together.
            mDirtyFlags = 0x10L;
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

    public void setDecorationHelper(DecorationHelper decorationHelper) {
        // Registering in slot 0 makes the helper's property changes reach onFieldChange with
        // localFieldId 0. A later call with another helper takes over that slot.
        updateRegistration(0, decorationHelper);
        this.mDecorationHelper = decorationHelper;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 10 is the same id that setVariable routes to this setter.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public void setAdapter(HistoryAdapter adapter) {
        // Slot 1 routes the adapter's property changes to onChangeAdapter.
        updateRegistration(1, adapter);
        this.mAdapter = adapter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDecorationHelper((DecorationHelper) object, fieldId);
            case 1 :
                return onChangeAdapter((HistoryAdapter) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 is treated like a new helper (0x1), and id 24 sets 0x4. Both bits fall inside the
     * padding mask 0x15. Any other id returns false, so no rebind follows.
     */
    private boolean onChangeDecorationHelper(DecorationHelper DecorationHelper, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field id 0 sets 0x2 and id 12 sets 0x8. Either one matches the visibility mask 0x1a.
     */
    private boolean onChangeAdapter(HistoryAdapter Adapter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean adapterEmpty2 = false;
        boolean notAdapterEmpty2 = false;
        DecorationHelper decorationHelper = mDecorationHelper;
        HistoryAdapter adapter = mAdapter;
        Rect insets2 = null;
        int insets2Top = 0;

        // 0x15 is 0x10, 0x4 and 0x1. With a null helper or null insets the top stays 0, so the
        // padding is set to 0 rather than left unchanged.
        if ((dirtyFlags & 0x15L) != 0) {



                if (decorationHelper != null) {
                    // read decorationHelper.insets2
                    insets2 = decorationHelper.getInsets();
                }


                if (insets2 != null) {
                    // read insets2.top
                    insets2Top = insets2.top;
                }
        }
        // 0x1a is 0x10, 0x8 and 0x2. A null adapter counts as not empty, so adapterEmpty2 stays
        // false and the empty-state texts receive true.
        if ((dirtyFlags & 0x1aL) != 0) {



                if (adapter != null) {
                    // read adapter.empty2
                    adapterEmpty2 = adapter.isEmpty();
                }
                // read !adapter.empty2
                notAdapterEmpty2 = !adapterEmpty2;
        }
        // 0x12 leaves out 0x8. When only an adapter property changes (flags 0x8), visibility is
        // recomputed but the same adapter is not set on the list again.
        if ((dirtyFlags & 0x12L) != 0) {

                this.recyclerView.setAdapter(adapter);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The list and the two texts always receive opposite flags. For example, an empty
            // adapter passes true for the recycler view and false for both texts.
            ViewUtils.setGone(this.recyclerView, adapterEmpty2);
            ViewUtils.setGone(this.emptyTitleView, notAdapterEmpty2);
            ViewUtils.setGone(this.emptyMessageView, notAdapterEmpty2);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.rootLayout, insets2Top);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 10 and 2 match the ids the setters pass to notifyPropertyChanged. A value of the
        // wrong type throws ClassCastException at the cast.
        if (10 == variableId) {
            setDecorationHelper((DecorationHelper) variable);
        } else if (2 == variableId) {
            setAdapter((HistoryAdapter) variable);
        } else {
            return false;
        }
        return true;
    }

    public static FragmentHistoryBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A mismatch throws a RuntimeException that includes the tag actually found.
        if (!"layout/fragment_history_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentHistoryBinding(bindingComponent, view);
    }
}
