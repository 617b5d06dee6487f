/*
 * Binds the user name input screen. A nextEnabled flag drives the next button's enabled state, and
 * a fixed validator from UserNameInputActivity is attached to the name input. setNextEnabled sets
 * bit 0x2 and requests a rebind, after which executeBindings pushes the flag to the button. The
 * back button, title and description are exposed only as fields.
 */
package com.torsano.databinding;

import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ui.signup.UserNameInputActivity;
import com.torsano.util.ViewUtils;
import com.torsano.widget.ValidatableEditText;

public class UserNameInputBinding extends android.databinding.ViewDataBinding {

    private static final IncludedLayouts sIncludes =
            null;
    /**
     * The back button, title and description have no binding tag, so they are found by id at slots
     * 3 to 5.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 3);
        sViewsWithIds.put(com.facebook.R.id.title, 4);
        sViewsWithIds.put(R.id.description, 5);
    }
    // views
    public final ImageButton backButton;
    public final TextView descriptionText;
    private final ConstraintLayout rootLayout;
    public final Button nextButton;
    public final TextView titleText;
    public final ValidatableEditText nameInput;
    // variables
    private UserNameInputActivity mActivity;
    private boolean mNextEnabled;
    /**
     * Bits: 0x2 means nextEnabled changed and 0x4 means full invalidation.
     */
    private long mDirtyFlags = -1L;

    public UserNameInputBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.backButton = (ImageButton) bindings[3];
        this.descriptionText = (TextView) bindings[5];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextButton = (Button) bindings[2];
        this.nextButton.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.nameInput = (ValidatableEditText) bindings[1];
        this.nameInput.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x4 is set; it passes both the 0x6 and 0x4 tests, so the first pass sets
                // the button and installs the validator.
                mDirtyFlags = 0x4L;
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

    public void setActivity(UserNameInputActivity Activity) {
        this.mActivity = Activity;
    }
    /**
     * Each call sets 0x2 even when the value is unchanged, and it notifies property id 32, the
     * only id setVariable accepts.
     */
    public void setNextEnabled(boolean NextEnabled) {
        this.mNextEnabled = NextEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    public boolean getNextEnabled() {
        return this.mNextEnabled;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The value is unboxed, so it must be a non-null Boolean.
        if (variableId == 32) {
            setNextEnabled((Boolean) variable);
            return true;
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean nextEnabled = false;
        nextEnabled = mNextEnabled;

        // Mask 0x6 reruns on a flag change or a full invalidation. Example: setNextEnabled(false)
        // after the first pass sets only 0x2, so the button is disabled and the validator block is
        // skipped.
        if((dirtyFlags & 0x6L) != 0) {
            this.nextButton.setEnabled(nextEnabled);
        }
        // The validator is installed only on a full invalidation, so a later nextEnabled change
        // never attaches it again.
        if((dirtyFlags & 0x4L) != 0) {
            ViewUtils.setValidator(this.nameInput, UserNameInputActivity.VALIDATOR);
        }
    }
    public static UserNameInputBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/activity_user_name_input_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UserNameInputBinding(bindingComponent, view);
    }
    }
