/*
 * Drives the message room list screen from two observable inputs. A decoration helper's inset top
 * is applied as the root's top padding. An empty-state view model's empty flag splits visibility
 * between the room list on one side and the action button and text on the other. Setters and
 * change callbacks only mark bits in mDirtyFlags and request a rebind; executeBindings reads and
 * clears those bits, then recomputes only what they cover. Bits are 0x1 new helper, 0x2 new view
 * model, 0x4 helper field 24, 0x8 view model field 12 and 0x10 full invalidation. Instances come
 * from inflate through DataBindingUtil, or from bind on an already tagged view.
 */
package com.torsano.databinding;

import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ui.message.EmptyStateViewModel;
import com.torsano.util.DecorationHelper;
import com.torsano.util.ViewUtils;

public class FragmentMessageRoomListBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the placeholder and the close button are looked up by id. Slots 1 to 3 hold the
        // views with bound values, placed by their tags.
        sViewsWithIds.put(R.id.toolbar_placeholder, 4);
        sViewsWithIds.put(R.id.close, 5);
    }

    public final Button actionButton;

    public final ImageButton closeButton;

    public final TextView emptyText;

    public final ListView roomList;

    private final ConstraintLayout rootLayout;

    public final Space toolbarPlaceholder;

    private long mDirtyFlags = -1L;

    private DecorationHelper mDecorationHelper;
    private EmptyStateViewModel mViewModel;

    public FragmentMessageRoomListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two observed slots are used: 0 for the helper and 1 for the view model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.roomList = (ListView) bindings[1];
        this.roomList.setTag(null);
        this.closeButton = (ImageButton) bindings[5];
        this.actionButton = (Button) bindings[3];
        this.actionButton.setTag(null);
        this.emptyText = (TextView) bindings[2];
        this.emptyText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbarPlaceholder = (Space) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This replaces the flags rather than ORing into them. Because 0x10 lies inside both
            // masks in executeBindings, padding and visibility are both redone.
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
        // Registering in slot 0 routes the helper's property callbacks through onFieldChange to
        // onChangeDecorationHelper.
        updateRegistration(0, decorationHelper);
        this.mDecorationHelper = decorationHelper;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The id passed here, 11, is the one setVariable checks for this setter.
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public void setViewModel(EmptyStateViewModel viewModel) {
        // Slot 1 routes the view model's property callbacks to onChangeViewModel.
        updateRegistration(1, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Id 53 is the one setVariable checks for this setter.
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDecorationHelper((DecorationHelper) object, fieldId);
            case 1 :
                return onChangeViewModel((EmptyStateViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 is handled like a replaced helper (0x1), and id 24 sets 0x4. Other ids return
     * false and cause no rebind.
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
     * Field id 0 sets 0x2 and id 12 sets 0x8. Both fall inside mask 0x1a, so either one refreshes
     * visibility.
     */
    private boolean onChangeViewModel(EmptyStateViewModel ViewModel, int fieldId) {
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
        boolean viewModelEmpty2 = false;
        boolean notViewModelEmpty2 = false;
        DecorationHelper decorationHelper = mDecorationHelper;
        Rect insets2 = null;
        EmptyStateViewModel viewModel = mViewModel;
        int insets2Top = 0;

        // With no helper or no insets, insets2Top stays 0 and the root's top padding is set to 0.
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
        // A null view model leaves viewModelEmpty2 false. The list then gets false and the button
        // and text get true, the same as for a non-empty model.
        if ((dirtyFlags & 0x1aL) != 0) {



                if (viewModel != null) {
                    // read viewModel.empty2
                    viewModelEmpty2 = viewModel.getEmpty();
                }
                // read !viewModel.empty2
                notViewModelEmpty2 = !viewModelEmpty2;
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // For example, getEmpty returning true gives true to roomList and false to
            // actionButton and emptyText.
            ViewUtils.setGone(this.roomList, viewModelEmpty2);
            ViewUtils.setGone(this.actionButton, notViewModelEmpty2);
            ViewUtils.setGone(this.emptyText, notViewModelEmpty2);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.rootLayout, insets2Top);
        }
    }
    /**
     * Supplies the default binding component and hands off to the four-argument overload.
     */
    public static FragmentMessageRoomListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMessageRoomListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding. The cast holds only if that
        // binding is of this class.
        return (FragmentMessageRoomListBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_message_room_list, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 11 and 53 match the setters' notifyPropertyChanged calls. A value of the wrong type
        // throws ClassCastException.
        if (11 == variableId) {
            setDecorationHelper((DecorationHelper) variable);
        } else if (53 == variableId) {
            setViewModel((EmptyStateViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public DecorationHelper getDecorationHelper() {
        return mDecorationHelper;
    }

    public EmptyStateViewModel getViewModel() {
        return mViewModel;
    }

    public static FragmentMessageRoomListBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any other tag, or none, throws a RuntimeException instead of building a binding.
        if (!"layout/fragment_message_room_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMessageRoomListBinding(bindingComponent, view);
    }
}
