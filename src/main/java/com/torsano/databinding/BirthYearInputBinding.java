/*
 * Binds the birth-year input layout: it holds the views and one string variable that drives the
 * label's text. setYear, or setVariable with id 6, stores the string, sets dirty bit 2 and
 * requests a rebind. executeBindings later copies the string into label when bit 2 or the
 * full-rebind bit 4 is set. The activity reference is only stored and returned and takes no part
 * in binding.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ui.signup.BirthYearInputActivity;

public class BirthYearInputBinding extends ViewDataBinding {
    public final ImageButton backButton;
    public final TextView description;
    public final TextView label;
    public final Button nextButton;
    private BirthYearInputActivity mActivity;
    private String mYear;
    private final ConstraintLayout root;
    public final TextView title;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * All bits are set at first; the constructor's invalidateAll narrows this to 4.
     */
    private long dirtyFlags = -1L;

    static {
        // Slots 2 to 5 are id views; slots 0 (root) and 1 (label) are found by their layout tags,
        // so they are absent from this table.
        sViewsWithIds.put(R.id.back_button, 2);
        sViewsWithIds.put(com.facebook.R.id.title, 3);
        sViewsWithIds.put(R.id.description, 4);
        sViewsWithIds.put(R.id.next_button, 5);
    }

    public BirthYearInputBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 6 slots: two tagged views plus four id views.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.backButton = (ImageButton) bindings[2];
        this.label = (TextView) bindings[1];
        // The label's text is set by executeBindings, so its layout tag is cleared after mapping.
        this.label.setTag(null);
        this.description = (TextView) bindings[4];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.nextButton = (Button) bindings[5];
        this.title = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 is the full-rebind bit. executeBindings tests it together with the year bit 2
            // through mask 6, so the label is set on the first pass even while mYear is still
            // null.
            this.dirtyFlags = 4;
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

    public void setActivity(BirthYearInputActivity Activity) {
        this.mActivity = Activity;
    }

    public void setYear(String Year) {
        // The field is written before the flag is set, so the next executeBindings, which reads
        // mYear after taking the flags, sees the new value.
        this.mYear = Year;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        // Announces property id 6, the same id setVariable maps to setYear.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    public String getYear() {
        return this.mYear;
    }

    public BirthYearInputActivity getActivity() {
        return this.mActivity;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 6 is handled; the activity cannot be set through setVariable.
        if (variableId == 6) {
            setYear((String) variable);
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
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Read after the flags are cleared; a setYear arriving after that point sets bit 2 again,
        // so a later pass picks it up.
        String year = this.mYear;

        // Year changed or a full rebind was requested
        if ((dirtyFlags & 6L) != 0) {
            // For example, after setYear("1990") the flags are 2, 2 & 6 is 2, and the label shows
            // "1990"; with flags 0 the label is left untouched.
            TextViewBindingAdapter.setText(this.label, year);
        }
    }

    public static BirthYearInputBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's tag string and throws on any other tag,
        // including null.
        if ("layout/activity_birth_year_input_0".equals(view.getTag())) {
            return new BirthYearInputBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
