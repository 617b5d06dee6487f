/*
 * Exposes the parts of an editable field with validation feedback as typed fields: the edit text,
 * an error text, a border, a clear button and a progress bar. Nothing is bound by expression, so
 * the binding pass only clears the dirty flag that the constructor's invalidateAll sets. Callers
 * reach these views through the fields. bind accepts only a root tagged for this layout.
 */
package com.torsano.databinding;

import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsano.android.R;

public class ValidatableEditTextBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    public final View border;

    public final View clearButton;

    public final EditText editText;

    public final TextView errorText;
    private long dirtyFlags;

    public final ProgressBar progressBar;

    private final ConstraintLayout rootLayout;

    static
    {
        // Slots 1 to 5 come from these ids; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put( R.id.edit_text, 1 );
        sViewsWithIds.put( R.id.error_text, 2 );
        sViewsWithIds.put( R.id.border, 3 );
        sViewsWithIds.put( R.id.clear_button, 4 );
        sViewsWithIds.put( R.id.progress, 5 );
    }


    public ValidatableEditTextBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        super( bindingComponent , root , 0 );
        this.dirtyFlags = -1L;
        // Size 6 covers slots 0 to 5.
        Object[] bindings = mapBindings( bindingComponent , root , 6 , sIncludes , sViewsWithIds );
        this.border = (View) bindings[3];
        this.clearButton = (View) bindings[4];
        this.editText = (EditText) bindings[1];
        this.errorText = (TextView) bindings[2];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Only the root had a marker tag to clear, because every other view here is found by id.
        this.rootLayout.setTag( null );
        this.progressBar = (ProgressBar) bindings[5];
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // The value 1 is the only flag; any nonzero value makes hasPendingBindings return
            // true.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }


    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            return this.dirtyFlags != 0;
        }
    }


    @Override
    protected boolean onFieldChange( int localFieldId , Object object , int fieldId )
    {
        return false;
    }


    @Override
    protected void executeBindings()
    {
        synchronized (this)
        {
            // Reading and clearing the flags in one lock keeps a concurrent invalidateAll from
            // being lost.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }



    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    public static ValidatableEditTextBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        // A root without this layout's marker tag, null included, causes a RuntimeException
        // instead of a binding.
        if ("layout/layout_validatable_edit_text_0".equals( view.getTag() ))
        {
            return new ValidatableEditTextBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
