/*
 * Holds the views of the SMS invite screen so callers reach them directly. These are a toolbar
 * with a back button and a search field, a list with a progress bar, empty-result texts, a
 * permission prompt with its button, and an invite button. The constructor places them from
 * mapBindings slots, with the root from its layout tag at 0 and the rest from ids at 1 to 10. No
 * variables are declared, so binding passes only clear the dirty flag.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.widget.AutoResizeTextView;
import com.torsano.widget.ClearableEditText;

public class InviteBySmsBinding extends ViewDataBinding {
    public final ImageButton backButton;
    public final TextView emptyFriends;
    public final AutoResizeTextView getPermissionButton;
    public final LinearLayout invalidPermission;
    public final TextView inviteButton;
    public final RecyclerView list;
    /**
     * Private root; the toolbar at slot 1 is a separate RelativeLayout inside it.
     */
    private final RelativeLayout root;
    public final TextView notFoundText;
    public final ProgressBar progressBar;
    public final ClearableEditText searchEditText;
    public final RelativeLayout toolbar;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 sets all bits so the binding reads as pending until the first pass.
     */
    private long dirtyFlags = -1L;

    static {
        // Each number is the slot the constructor casts from; progress_bar is taken from
        // com.facebook.R, the others from the app's R.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back_button, 2);
        sViewsWithIds.put(R.id.search_edit_text, 3);
        sViewsWithIds.put(R.id.list, 4);
        sViewsWithIds.put(com.facebook.R.id.progress_bar, 5);
        sViewsWithIds.put(R.id.not_found_text, 6);
        sViewsWithIds.put(R.id.empty_friends, 7);
        sViewsWithIds.put(R.id.invalid_permission, 8);
        sViewsWithIds.put(R.id.get_permission_button, 9);
        sViewsWithIds.put(R.id.invite_button, 10);
    }

    public InviteBySmsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 11 slots: the tagged root plus ten id views.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.backButton = (ImageButton) bindings[2];
        this.emptyFriends = (TextView) bindings[7];
        this.getPermissionButton = (AutoResizeTextView) bindings[9];
        this.invalidPermission = (LinearLayout) bindings[8];
        this.inviteButton = (TextView) bindings[10];
        this.list = (RecyclerView) bindings[4];
        this.root = (RelativeLayout) bindings[0];
        // Clears the layout tag once mapping no longer needs it; bind checks that tag only before
        // this point.
        this.root.setTag(null);
        this.notFoundText = (TextView) bindings[6];
        this.progressBar = (ProgressBar) bindings[5];
        this.searchEditText = (ClearableEditText) bindings[3];
        this.toolbar = (RelativeLayout) bindings[1];
        setRootTag(root);
        // Runs after every final field is assigned, so the pass it requests sees a complete
        // binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means a pass is pending; 1 is the only bit used.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the lock shared with invalidateAll and executeBindings.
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
            // Resetting to 0 is the only effect of a pass here, and it is what makes
            // hasPendingBindings return false.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    public static InviteBySmsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's tag string; anything else throws.
        if ("layout/activity_invite_by_sms_0".equals(view.getTag())) {
            return new InviteBySmsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
