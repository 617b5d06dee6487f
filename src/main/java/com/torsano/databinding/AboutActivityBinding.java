/*
 * Binds the about screen's view tree to typed fields; the layout has no bound expressions, so a
 * binding pass only clears the dirty flags. The constructor collects the views into an index
 * array, stores them and marks everything dirty. invalidateAll then schedules a pass through
 * requestRebind, and executeBindings later resets the flags; hasPendingBindings reports whether
 * that reset has happened yet. bind wraps an existing view and accepts only a root tagged for this
 * layout.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.widget.AutoResizeTextView;

public class AboutActivityBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots in the array built by mapBindings. Slot 0 is the root, so these eight
     * entries fill slots 1 to 8.
     */
    private static final SparseIntArray sViewsWithIds;

    public final ImageButton backButton;

    public final TextView deleteAccountButton;

    public final TextView descText;
    private long dirtyFlags;

    public final TextView ossLicenseText;

    public final TextView privacyText;

    private final LinearLayout rootLayout;

    public final TextView termsText;

    public final AutoResizeTextView titleText;

    public final TextView versionText;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put( R.id.back_button, 1 );
        sViewsWithIds.put( R.id.title_text_view, 2 );
        sViewsWithIds.put( R.id.version, 3 );
        sViewsWithIds.put( R.id.desc, 4 );
        sViewsWithIds.put( R.id.oss_license, 5 );
        sViewsWithIds.put( R.id.privacy, 6 );
        sViewsWithIds.put( R.id.terms, 7 );
        sViewsWithIds.put( R.id.delete_account, 8 );
    }


    public AboutActivityBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        super( bindingComponent , root , 0 );
        this.dirtyFlags = -1L;
        // The size 9 must be greater than the highest slot read below, which is 8.
        Object[] bindings = mapBindings( bindingComponent , root , 9 , sIncludes , sViewsWithIds );
        this.backButton = (ImageButton) bindings[1];
        this.deleteAccountButton = (TextView) bindings[8];
        this.descText = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout marker tag from the root so that setRootTag can attach this binding to
        // the root view.
        this.rootLayout.setTag( null );
        this.ossLicenseText = (TextView) bindings[5];
        this.privacyText = (TextView) bindings[6];
        this.termsText = (TextView) bindings[7];
        this.titleText = (AutoResizeTextView) bindings[2];
        this.versionText = (TextView) bindings[3];
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // Any nonzero value means a pass is pending; 1 is the only flag this binding uses, and
            // it replaces the -1 written by the constructor.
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
            long dirtyFlags = this.dirtyFlags;
            // Nothing is bound, so the pass only resets the flags under the lock, which makes
            // hasPendingBindings return false until the next invalidateAll.
            this.dirtyFlags = 0;
        }
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    public static AboutActivityBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        // Calling equals on the literal means a null tag fails the check instead of throwing; any
        // tag that does not match ends in the RuntimeException, whose message shows the tag found.
        if ("layout/activity_about_0".equals( view.getTag() ))
        {
            return new AboutActivityBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
