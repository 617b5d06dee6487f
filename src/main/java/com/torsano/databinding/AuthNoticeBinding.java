/*
 * Holds direct references to the views of the auth notice layout so callers reach them without
 * lookups. The constructor resolves them through mapBindings, which places each view listed in
 * sViewsWithIds at its fixed array slot, with the root at slot 0. It then attaches itself to the
 * root and marks itself dirty. The layout declares no variables, so executeBindings only clears
 * the dirty flag and setVariable rejects every id.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.android.R;

public class AuthNoticeBinding extends ViewDataBinding {
    public final ImageButton backButton;
    public final ImageView imgBear;
    public final TextView notice;
    public final Button nextButton;
    private final ConstraintLayout root;
    /**
     * Null because the layout includes no other layouts, so mapBindings only has plain views to
     * place.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1, every bit set, so a binding counts as pending from the start; the
     * constructor's invalidateAll then replaces it with 1.
     */
    private long dirtyFlags = -1L;

    static {
        // Each number here is the array slot the constructor casts from, so the two must change
        // together; slot 0 is not listed because the root is found by its layout tag, not by an
        // id.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.notice, 2);
        sViewsWithIds.put(R.id.img_bear, 3);
        sViewsWithIds.put(R.id.next_button, 4);
    }

    public AuthNoticeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 is the slot count: the root at 0 plus the four id views at 1 to 4.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.backButton = (ImageButton) bindings[1];
        this.imgBear = (ImageView) bindings[3];
        this.root = (ConstraintLayout) bindings[0];
        // Clears the layout tag string that bind checked, now that the root has been mapped.
        this.root.setTag(null);
        this.nextButton = (Button) bindings[4];
        this.notice = (TextView) bindings[2];
        setRootTag(root);
        // Leaves a pending pass so hasPendingBindings reports true until the first executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from invalidateAll until executeBindings consumes the flags.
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
            // The flags are read and reset under the lock so that an invalidateAll racing with
            // this pass is either consumed here or left for the next one; no view depends on them.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    public static AuthNoticeBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's tag string is accepted; any other tag, null included,
        // throws.
        if ("layout/activity_auth_notice_0".equals(view.getTag())) {
            return new AuthNoticeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
