/*
 * Holds typed references to the views of the report suggestion layout and binds no data. It has no
 * variables, observes nothing, and its rebind pass only clears the pending flags. Callers work
 * with the public view fields directly.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.android.R;

public class FragmentSuggestReportBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // All five non-root views are found by id, listed with their slots 1 to 5. Slot 0 is the
        // root.
        sViewsWithIds.put(R.id.countDownView, 1);
        sViewsWithIds.put(R.id.progress_circle, 2);
        sViewsWithIds.put(R.id.progress_text, 3);
        sViewsWithIds.put(R.id.close_button, 4);
        sViewsWithIds.put(R.id.report_btn, 5);
    }

    public final TextView closeButton;

    public final RelativeLayout countDownLayout;

    public final ProgressBar progressCircle;

    public final TextView progressText;

    public final TextView reportButton;

    private final FrameLayout rootLayout;

    private long mDirtyFlags = -1L;

    public FragmentSuggestReportBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observed slots: nothing here calls updateRegistration, and onFieldChange returns
        // false.
        super(bindingComponent, root, 0);
        // The count 6 is the root plus the five ids in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.closeButton = (TextView) bindings[4];
        this.countDownLayout = (RelativeLayout) bindings[1];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressCircle = (ProgressBar) bindings[2];
        this.progressText = (TextView) bindings[3];
        this.reportButton = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit is enough because no value depends on which input changed.
            mDirtyFlags = 0x1L;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the flags is the whole pass. It makes hasPendingBindings return false until
        // invalidateAll runs again.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    public static FragmentSuggestReportBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any other tag, or no tag, throws a RuntimeException before a binding is built.
        if (!"layout/fragment_suggest_report_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSuggestReportBinding(bindingComponent, view);
    }
}
