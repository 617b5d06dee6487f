/*
 * Binds the gem shop layout and switches between an empty-state container and the content layout
 * from one boolean. setShowEmptyView stores the flag, sets dirty bit 1 and requests a rebind. When
 * bit 1 or the full-rebind bit 2 is set, executeBindings passes the flag to ViewUtils.setGone for
 * the empty container and its negation for the content layout, so the two always receive opposite
 * values. Slots 0 to 2 (root, content layout, empty container) are found by layout tags and the
 * other twelve by ids.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.util.ViewUtils;
import com.torsano.widget.GemButton;

public class GemShopBinding extends ViewDataBinding {
    public final ImageView closeButton;
    public final ConstraintLayout contentLayout;
    public final FrameLayout emptyView;
    public final TextView emptyViewText;
    public final ImageView giftIcon;
    public final RecyclerView itemList;
    public final View itemListDivider;
    public final GemButton myGem;
    public final Space myGemsPlaceholder;
    public final TextView myGemsText;
    public final Space noticePlaceholder;
    /**
     * Private and separate from the public emptyView at slot 13; this one is the container that
     * executeBindings toggles.
     */
    private final View emptyViewContainer;
    private final ConstraintLayout root;
    /**
     * Defaults to false, so the first pass passes false for the empty container and true for the
     * content layout.
     */
    private boolean mShowEmptyView;
    public final TextView title;
    public final Space toolbarPlaceholder;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 marks every bit dirty until the constructor's invalidateAll sets it to 2.
     */
    private long dirtyFlags = -1L;

    static {
        // Id slots start at 3 because slots 0 to 2 belong to the tagged views.
        sViewsWithIds.put(R.id.toolbar_placeholder, 3);
        sViewsWithIds.put(com.facebook.R.id.title, 4);
        sViewsWithIds.put(R.id.gemshopClose, 5);
        sViewsWithIds.put(R.id.gift_icon, 6);
        sViewsWithIds.put(R.id.mygems_placeholder, 7);
        sViewsWithIds.put(R.id.my_gems_text, 8);
        sViewsWithIds.put(R.id.myGem, 9);
        sViewsWithIds.put(R.id.itemList, 10);
        sViewsWithIds.put(R.id.item_list_divider, 11);
        sViewsWithIds.put(R.id.notice_placeholder, 12);
        sViewsWithIds.put(R.id.empty_view, 13);
        sViewsWithIds.put(R.id.emptyViewText, 14);
    }

    public GemShopBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 15 slots: three tagged views plus twelve id views.
        Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.emptyView = (FrameLayout) bindings[13];
        this.emptyViewText = (TextView) bindings[14];
        this.closeButton = (ImageView) bindings[5];
        this.giftIcon = (ImageView) bindings[6];
        this.itemList = (RecyclerView) bindings[10];
        this.itemListDivider = (View) bindings[11];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.emptyViewContainer = (View) bindings[2];
        // Both toggled containers have their layout tags cleared after mapping, since
        // executeBindings drives them.
        this.emptyViewContainer.setTag(null);
        this.myGem = (GemButton) bindings[9];
        this.myGemsText = (TextView) bindings[8];
        this.myGemsPlaceholder = (Space) bindings[7];
        this.noticePlaceholder = (Space) bindings[12];
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.title = (TextView) bindings[4];
        this.toolbarPlaceholder = (Space) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the full-rebind bit; mask 3 in executeBindings covers it together with the
            // flag's bit 1.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            boolean pending = this.dirtyFlags != 0;
            return pending;
        }
    }

    public void setShowEmptyView(boolean ShowEmptyView) {
        this.mShowEmptyView = ShowEmptyView;
        synchronized (this) {
            // Set after the field is written, so the pass this schedules reads the new value.
            this.dirtyFlags |= 1;
        }
        // Announces property id 40, the same id setVariable maps to this setter.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Read once after the flags are cleared; both calls below use this same snapshot.
        boolean showEmptyView = this.mShowEmptyView;
        boolean showEmptyViewIfFalse = false;
        // Flag changed or a full rebind was requested
        if ((dirtyFlags & 3L) != 0) {
            // For example, showEmptyView true gives false here, so the empty container is passed
            // true and the content layout false.
            showEmptyViewIfFalse = !showEmptyView;
        }

        if ((dirtyFlags & 3L) != 0) {
            // Both calls sit in one block, so the two views are always updated in the same pass
            // and never from different values.
            ViewUtils.setGone(this.emptyViewContainer, showEmptyView);
            ViewUtils.setGone(this.contentLayout, showEmptyViewIfFalse);
        }
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            // A value that is not a Boolean fails the cast, and null fails with
            // NullPointerException when unboxed.
            setShowEmptyView((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the stored value, which may not yet be reflected in the views if a pass is still
     * pending.
     */
    public boolean getShowEmptyView() {
        return mShowEmptyView;
    }

    public static GemShopBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view tagged with this layout's tag string is bound; any other tag throws.
        if ("layout/activity_gem_shop_0".equals(view.getTag())) {
            return new GemShopBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
