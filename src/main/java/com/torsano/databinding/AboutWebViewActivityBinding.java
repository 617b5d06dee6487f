/*
 * Binds the web view about screen's back button, title and web view to typed fields. No
 * expressions are bound, so a binding pass only resets the dirty flags. As in the other bindings,
 * the constructor maps and stores the views and then calls invalidateAll, which sets the single
 * flag and schedules a pass. bind accepts only a view tagged for this layout.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torsano.android.R;
import com.torsano.widget.AutoResizeTextView;

public class AboutWebViewActivityBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    public final ImageButton backButton;
    private long dirtyFlags;

    private final LinearLayout rootLayout;

    public final AutoResizeTextView titleText;

    public final WebView webView;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put( R.id.back_button, 1 );
        sViewsWithIds.put( R.id.title_text_view, 2 );
        // Slots 1 to 3 come from ids; slot 0 is always the root, which is why mapBindings below is
        // sized 4.
        sViewsWithIds.put( R.id.web_view, 3 );
    }


    public AboutWebViewActivityBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        super( bindingComponent , root , 0 );
        this.dirtyFlags = -1L;
        Object[] bindings = mapBindings( bindingComponent , root , 4 , sIncludes , sViewsWithIds );
        this.backButton = (ImageButton) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Removes the marker tag that located the root; setRootTag then attaches this binding to
        // that view.
        this.rootLayout.setTag( null );
        this.titleText = (AutoResizeTextView) bindings[2];
        this.webView = (WebView) bindings[3];
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // The flag stays 1 until executeBindings runs, so hasPendingBindings is true in
            // between.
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
            // The flags are read and cleared inside one lock so that a concurrent invalidateAll is
            // not lost between the read and the reset.
            this.dirtyFlags = 0;
        }
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    public static AboutWebViewActivityBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        // A null or foreign tag fails this check and reaches the RuntimeException.
        if ("layout/activity_about_web_view_0".equals( view.getTag() ))
        {
            return new AboutWebViewActivityBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
