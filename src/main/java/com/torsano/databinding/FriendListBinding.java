/*
 * Holds the views of the friend list layout: a close button, an invite button, a toolbar
 * placeholder and a frame used as a fragment container. The constructor fills these from the slots
 * mapBindings returns, using sViewsWithIds for slots 1 to 4 and the root's layout tag for slot 0.
 * No variables are declared, so binding passes only reset the dirty flag.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Space;

import com.torsano.android.R;

public class FriendListBinding extends ViewDataBinding {
    public final ImageButton closeButton;
    public final FrameLayout fragmentContainer;
    public final ImageButton inviteFriendsButton;
    /**
     * The root is kept private; callers reach it through the base class rather than this field.
     */
    private final ConstraintLayout root;
    public final Space toolbarPlaceholder;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 sets every bit, so a pass is pending until the first executeBindings clears it.
     */
    private long dirtyFlags = -1L;

    static {
        // These slot numbers must agree with the casts in the constructor; a mismatch would cast
        // the wrong view.
        sViewsWithIds.put(R.id.toolbar_placeholder, 1);
        sViewsWithIds.put(R.id.close, 2);
        sViewsWithIds.put(R.id.invite_friends, 3);
        sViewsWithIds.put(R.id.fragment_container, 4);
    }

    public FriendListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 slots: root plus four id views.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.closeButton = (ImageButton) bindings[2];
        this.fragmentContainer = (FrameLayout) bindings[4];
        this.inviteFriendsButton = (ImageButton) bindings[3];
        this.root = (ConstraintLayout) bindings[0];
        // The root's layout tag was only needed to identify it during mapping, so it is cleared
        // here.
        this.root.setTag(null);
        this.toolbarPlaceholder = (Space) bindings[1];
        setRootTag(root);
        // Called last so the pending pass is requested only after every field is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only bit this layout uses; any nonzero value means pending.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock that executeBindings and invalidateAll use to write the
            // flags.
            boolean pending = this.dirtyFlags != 0;
            return pending;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are consumed even though no view is bound from them, so hasPendingBindings
            // turns false after this pass.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    public static FriendListBinding bind(View view, DataBindingComponent bindingComponent) {
        // Tags other than this layout's tag string, null included, make bind throw.
        if ("layout/activity_friend_list_0".equals(view.getTag())) {
            return new FriendListBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
