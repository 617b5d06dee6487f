/*
 * Binds a filter list item. An item object supplies an image resource id and a number shown as the
 * check box text. A checked flag sets the check box state and the divider's visibility. Bit 0x1
 * stands for the item, 0x2 for the checked flag and 0x4 for a full invalidation. executeBindings
 * applies item values under mask 0x5 and checked values under mask 0x6.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torsano.util.ViewUtils;
import com.torsano.video.texture.FrameBufferInfo;

public class ItemFilterBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * There is no id table: every non-root view, slots 1 to 3, is found by its tag, and the
     * constructor clears each tag afterwards.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public final RoundedImageView avatarImage;

    public final CheckedTextView filterCheckBox;

    public final View divider;

    private final RelativeLayout rootLayout;

    private long mDirtyFlags = -1L;

    /**
     * These start as false and null. A pass run without an item therefore passes 0 as the image id
     * and null as the text.
     */
    private boolean mChecked;
    private FrameBufferInfo mItem;

    public ItemFilterBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.avatarImage = (RoundedImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.filterCheckBox = (CheckedTextView) bindings[3];
        this.filterCheckBox.setTag(null);
        this.divider = (View) bindings[2];
        this.divider.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies inside both 0x5 and 0x6, so both groups of views are refreshed.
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
        FrameBufferInfo item = mItem;
        boolean checked = mChecked;
        int itemTextureId = 0;
        int itemText = 0;
        int checkedViewVISIBLEViewGONE = 0;

        // With a null item, both the texture id and the frame buffer id stay 0.
        if ((dirtyFlags & 0x5L) != 0) {



                if (item != null) {
                    // read item.textureId
                    itemTextureId = item.getTextureId();
                    // read item.frameBufferId
                    itemText = item.getFrameBufferId();
                }
        }
        // Checked gives View.VISIBLE and unchecked gives View.GONE, so the divider shows only
        // while checked.
        if ((dirtyFlags & 0x6L) != 0) {



                // read checked ? View.VISIBLE : View.GONE
                checkedViewVISIBLEViewGONE = checked ? View.VISIBLE : View.GONE;
            if((dirtyFlags & 0x6L) != 0) {
                if(checked) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            ViewUtils.setImageRes(this.avatarImage, itemTextureId);
            // The frame buffer id becomes decimal text, for example 7 gives "7". With no item, the
            // text is set to null.
            filterCheckBox.setText(item != null ? String.valueOf(itemText) : null);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.filterCheckBox.setChecked(checked);
            this.divider.setVisibility(checkedViewVISIBLEViewGONE);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    public static ItemFilterBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any other tag, or no tag, throws a RuntimeException before a binding is built.
        if (!"layout/item_filter_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemFilterBinding(bindingComponent, view);
    }
}
