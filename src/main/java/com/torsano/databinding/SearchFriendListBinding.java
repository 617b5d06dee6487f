/*
 * Holds direct references to the search friend list views: root, header, search bar, result list
 * and no-result text. It binds no variables and observes nothing, so executeBindings only clears
 * the pending flag that the constructor sets. Callers drive the views themselves through the
 * public fields.
 */
package com.torsano.databinding;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.widget.ClearableEditText;

public class SearchFriendListBinding extends android.databinding.ViewDataBinding {

    private static final IncludedLayouts sIncludes =
            null;
    /**
     * All four child views are found by id into slots 1 to 4; only the root at slot 0 comes from a
     * binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(com.facebook.R.id.search_bar, 2);
        sViewsWithIds.put(R.id.result_view, 3);
        sViewsWithIds.put(R.id.no_result_view, 4);
    }
    // views
    public final LinearLayout rootLayout;
    public final View headerView;
    public final TextView noResultText;
    public final RecyclerView resultList;
    public final ClearableEditText searchBar;
    private long mDirtyFlags = -1L;

    public SearchFriendListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots in all; each cast must match the layout's view type at that slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root carries a binding tag to clear; the views found by id keep their own tags.
        this.rootLayout.setTag(null);
        this.headerView = (View) bindings[1];
        this.noResultText = (TextView) bindings[4];
        this.resultList = (RecyclerView) bindings[3];
        this.searchBar = (ClearableEditText) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses; it keeps hasPendingBindings true until
                // the next executeBindings resets it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields, so no change event can reach here or
        // request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags is the whole pass, since no variable feeds any view.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    public static SearchFriendListBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag differs from this layout's tag, or is null, throws before construction.
        if (!"layout/activity_search_friend_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SearchFriendListBinding(bindingComponent, view);
    }
    }
