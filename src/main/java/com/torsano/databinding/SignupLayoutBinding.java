/*
 * Exposes the signup screen's views, including a player view, an intro animation, a slogan image
 * and a terms text, as typed fields for callers to drive directly. No expressions are bound: the
 * constructor maps and stores the views, invalidateAll sets the single flag and schedules a pass,
 * and executeBindings only clears that flag. bind wraps an existing root only if its tag marks
 * this layout.
 */
package com.torsano.databinding;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.torsano.android.R;

public class SignupLayoutBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Ids map to slots 3 to 8. Slots 1 and 2, the content layout and the content frame, are found
     * through their tags, and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    public final FrameLayout contentFrame;

    public final ConstraintLayout contentLayout;
    private long dirtyFlags;

    public final Guideline endGuideline;

    public final SimpleDraweeView introAnim;

    public final SimpleExoPlayerView playerView;

    private final ConstraintLayout rootLayout;

    public final ImageView sloganImage;

    public final TextView termsText;

    public final View waitingLayout;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put( R.id.waiting_layout, 3 );
        sViewsWithIds.put( R.id.player_view, 4 );
        sViewsWithIds.put( R.id.guideline_ver_end, 5 );
        sViewsWithIds.put( R.id.slogan, 6 );
        sViewsWithIds.put( R.id.terms, 7 );
        sViewsWithIds.put( R.id.intro_anim, 8 );
    }


    public SignupLayoutBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        super( bindingComponent , root , 0 );
        this.dirtyFlags = -1L;
        // The size 9 covers slots 0 to 8, which are read below in no particular order.
        Object[] bindings = mapBindings( bindingComponent , root , 9 , sIncludes , sViewsWithIds );
        this.endGuideline = (Guideline) bindings[5];
        this.introAnim = (SimpleDraweeView) bindings[8];
        this.contentFrame = (FrameLayout) bindings[2];
        // The tag-located views, the root, the content layout and the content frame, have their
        // marker tags cleared; id-located views keep their own tags.
        this.contentFrame.setTag( null );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag( null );
        this.playerView = (SimpleExoPlayerView) bindings[4];
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag( null );
        this.sloganImage = (ImageView) bindings[6];
        this.termsText = (TextView) bindings[7];
        this.waitingLayout = (View) bindings[3];
        // Attaches this binding to the root after the root's marker tag was cleared.
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // Sets the one flag this binding uses and replaces the -1 written by the constructor,
            // so hasPendingBindings returns true until the scheduled pass runs.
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
        // Only resets the flags, so hasPendingBindings() turns false after a pass.
        synchronized (this)
        {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    public static SignupLayoutBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        // Any other tag, including null, ends in the RuntimeException below.
        if ("layout/layout_signup_0".equals( view.getTag() ))
        {
            return new SignupLayoutBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
