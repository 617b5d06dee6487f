/*
 * Shows a dialog list whose adapter is also the binding's only observed object. The adapter is set
 * on the rounded recycler view, and its isEmpty result splits visibility between the recycler view
 * and the content layout. Bit 0x1 marks a new adapter, 0x2 a change of its property 12 and 0x4 a
 * full invalidation. setViewModel and onChangeViewModel set these bits, and executeBindings
 * consumes them.
 */
package com.torsano.databinding;

import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ui.friend.AttractedUserAdapter;
import com.torsano.util.ViewUtils;
import com.torsano.widget.RoundedRecyclerView;

public class FragmentNotificationListDialogBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The close button and the title are found by id. Slots 1 and 2 hold views with bound
        // values, found by their tags.
        sViewsWithIds.put(R.id.close_button, 3);
        sViewsWithIds.put(com.facebook.R.id.title, 4);
    }

    public final Button closeButton;

    private final ConstraintLayout contentLayout;

    public final RoundedRecyclerView recyclerView;

    private final ConstraintLayout rootLayout;

    public final TextView titleView;

    private long mDirtyFlags = -1L;

    private AttractedUserAdapter mViewModel;

    public FragmentNotificationListDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed slot, 0, which setViewModel registers.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.closeButton = (Button) bindings[3];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (ConstraintLayout) bindings[2];
        this.contentLayout.setTag(null);
        this.recyclerView = (RoundedRecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        this.titleView = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies inside both masks used in executeBindings, so a full invalidation also sets
            // the adapter again.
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

    public void setViewModel(AttractedUserAdapter viewModel) {
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 2 is also the only id that setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((AttractedUserAdapter) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 is handled like a new adapter (0x1), and id 12 sets 0x2. Other ids return false,
     * so no rebind follows.
     */
    private boolean onChangeViewModel(AttractedUserAdapter ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
        AttractedUserAdapter viewModel = mViewModel;
        // read viewModel.empty3
        boolean viewModelEmpty2 = false;
        // read !viewModel.empty3
        boolean viewModelEmpty2Boolean_false_ = false;

        // 0x7 covers every bit, so any pending change recomputes emptiness. A null adapter counts
        // as not empty.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.empty3
                    viewModelEmpty2 = viewModel.isEmpty();
                }
                // read !viewModel.empty3
                viewModelEmpty2Boolean_false_ = !viewModelEmpty2;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The content layout receives the negation of the recycler view's flag. For example,
            // an empty adapter gives false to the content layout and true to the recycler view.
            ViewUtils.setGone(this.contentLayout, viewModelEmpty2Boolean_false_);
            ViewUtils.setGone(this.recyclerView, viewModelEmpty2);
        }
        // 0x5 leaves out 0x2. A change to property 12 alone refreshes visibility without setting
        // the same adapter again.
        if ((dirtyFlags & 0x5L) != 0) {

            this.recyclerView.setAdapter(viewModel);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (2 == variableId) {
            setViewModel((AttractedUserAdapter) variable);
        } else {
            return false;
        }
        return true;
    }

    public AttractedUserAdapter getViewModel() {
        return mViewModel;
    }

    public static FragmentNotificationListDialogBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view without this layout tag throws a RuntimeException instead of being bound.
        if (!"layout/fragment_notification_list_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNotificationListDialogBinding(bindingComponent, view);
    }
}
