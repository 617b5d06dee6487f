/*
 * Binds one sticker row: the sticker image alpha, a checked text with a name, a check icon and a
 * state indicator. Four values, dimmed, stateVisible, stickerName and checked, each own one dirty
 * bit, and 0x10 forces a full rebind. executeBindings snapshots the fields and the bits, derives
 * an alpha and two visibilities, and updates only the views whose bit or the full bit is set. The
 * constructor starts from a full rebind, so the first pass writes every view.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torsano.android.R;

public class StickerItemBinding extends android.databinding.ViewDataBinding
{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    public final ImageView checkIcon;
    /**
     * These four fields start at their Java defaults (false or null) and are read only by
     * executeBindings.
     */
    private boolean checked;
    private boolean dimmed;
    // 0x1: dimmed, 0x2: stateVisible, 0x4: stickerName, 0x8: checked, 0x10: full rebind
    private long dirtyFlags;

    public final CheckedTextView stickerCheck;

    public final SimpleDraweeView stickerImage;
    private String stickerName;

    private final LinearLayout rootLayout;
    private boolean stateVisible;

    public final ImageView stateIndicator;

    static
    {
        sViewsWithIds = new SparseIntArray();
        // Only the state indicator is found by id (slot 4); slots 1 to 3 are bound views located
        // by their tags.
        sViewsWithIds.put( R.id.sticker_state, 4 );
    }


    public StickerItemBinding( android.databinding.DataBindingComponent bindingComponent , View root )
    {
        super( bindingComponent , root , 0 );
        this.dirtyFlags = -1L;
        // Slots 0 to 4 are in use, hence the size 5.
        Object[] bindings = mapBindings( bindingComponent , root , 5 , sIncludes , sViewsWithIds );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag( null );
        this.stickerImage = (SimpleDraweeView) bindings[1];
        this.stickerImage.setTag( null );
        this.stickerCheck = (CheckedTextView) bindings[3];
        this.stickerCheck.setTag( null );
        this.checkIcon = (ImageView) bindings[2];
        this.checkIcon.setTag( null );
        this.stateIndicator = (ImageView) bindings[4];
        setRootTag( root );
        invalidateAll();
    }


    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // 16 is bit 0x10, which lies inside every mask tested in executeBindings (17, 18, 20
            // and 24).
            this.dirtyFlags = 16;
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
        long dirtyFlags = 0;
        synchronized (this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        float imageAlpha = 0.0f;
        int visibility = 0;
        int stickerStateVisibility = 0;
        boolean dimmed = this.dimmed;
        boolean stateVisible = this.stateVisible;
        String stickerName = this.stickerName;
        boolean checked = this.checked;
        // 17 is 0x10 combined with the dimmed bit 0x1.
        if ((dirtyFlags & 17) != 0)
        {
            if ((dirtyFlags & 17) != 0)
            {
                if (dimmed)
                {
                    dirtyFlags |= 256;
                }
                else
                {
                    dirtyFlags |= 128;
                }
            }
            // Example: dimmed true gives 0.5f, so the image is drawn half transparent; false gives
            // 1.0f.
            imageAlpha = dimmed ? 0.5f : 1.0f;
        }
        if ((dirtyFlags & 18) != 0)
        {
            if ((dirtyFlags & 18) != 0)
            {
                if (stateVisible)
                {
                    dirtyFlags |= 1024;
                }
                else
                {
                    dirtyFlags |= 512;
                }
            }
            // 0 and 8 are View.VISIBLE and View.GONE, so the indicator is removed from layout when
            // stateVisible is false.
            stickerStateVisibility = stateVisible ? 0 : 8;
        }
        if ((dirtyFlags & 24) != 0)
        {
            if ((dirtyFlags & 24) != 0)
            {
                if (checked)
                {
                    dirtyFlags |= 64;
                }
                else
                {
                    dirtyFlags |= 32;
                }
            }
            // The check icon uses the same rule: it is visible when checked and gone otherwise.
            visibility = checked ? 0 : 8;
        }
        // View.setAlpha exists from API level 11, so on older builds the alpha is skipped.
        if ((dirtyFlags & 17) != 0 && getBuildSdkInt() >= 11)
        {
            this.stickerImage.setAlpha( imageAlpha );
        }
        if ((dirtyFlags & 24) != 0)
        {
            // The check state and the icon visibility change together under mask 24 (0x10 and
            // 0x8), so they stay in sync.
            this.stickerCheck.setChecked( checked );
            this.checkIcon.setVisibility( visibility );
        }
        if ((dirtyFlags & 20) != 0)
        {
            // Mask 20 is 0x10 and 0x4. Example: if only bit 0x4 is set, this is the only view
            // written in the pass.
            android.databinding.adapters.TextViewBindingAdapter.setText( this.stickerCheck , stickerName );
        }
        if ((dirtyFlags & 18) != 0)
        {
            this.stateIndicator.setVisibility( stickerStateVisibility );
        }
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    /**
     * Rejects a view whose tag is not this layout's marker by throwing a RuntimeException.
     */
    public static StickerItemBinding bind( View view , android.databinding.DataBindingComponent bindingComponent )
    {
        if ("layout/item_sticker_0".equals( view.getTag() ))
        {
            return new StickerItemBinding( bindingComponent , view );
        }
        throw new RuntimeException( "view tag isn't correct on view:" + view.getTag() );
    }

}
