/*
 * Holds the views of the fullscreen image layout, including a ViewStubProxy for the
 * image-load-failure stub. The layout declares no variables, so setVariable rejects every id. The
 * only work of executeBindings is to pass a binding pass on to the stub's own binding once the
 * stub has been inflated. Slot 0, the root, is found by its layout tag and slots 1 to 10 by ids.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImageFullscreenBinding extends ViewDataBinding {
    public final LinearLayout bottomUiContainer;
    public final ImageView closeButton;
    public final ImageView deleteButton;
    public final PhotoDraweeView image;
    public final TextView imageCountText;
    public final ImageView reportImageView;
    private final RelativeLayout root;
    public final ImageView saveButton;
    public final ImageView shareButton;
    /**
     * Wrapped in a ViewStubProxy because the stub is replaced when it inflates; the proxy keeps
     * track of the inflated view and its binding.
     */
    public final ViewStubProxy imageLoadFailStub;
    public final FrameLayout topUiContainer;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Every bit is set at first, so a pass is pending before the constructor's invalidateAll
     * replaces it with 1.
     */
    private long dirtyFlags = -1L;

    static {
        // R.id.image resolves against the imported com.facebook.R; every other id is qualified
        // with the app's R.
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(com.torsano.android.R.id.image_load_fail_stub, 2);
        sViewsWithIds.put(com.torsano.android.R.id.top_ui_container, 3);
        sViewsWithIds.put(com.torsano.android.R.id.report_image_view, 4);
        sViewsWithIds.put(com.torsano.android.R.id.image_count_text, 5);
        sViewsWithIds.put(com.torsano.android.R.id.closeButton, 6);
        sViewsWithIds.put(com.torsano.android.R.id.bottom_ui_container, 7);
        sViewsWithIds.put(com.torsano.android.R.id.save_button, 8);
        sViewsWithIds.put(com.torsano.android.R.id.share_button, 9);
        sViewsWithIds.put(com.torsano.android.R.id.delete_button, 10);
    }

    public ImageFullscreenBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 11 slots: root plus the ten id views.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.bottomUiContainer = (LinearLayout) bindings[7];
        this.closeButton = (ImageView) bindings[6];
        this.deleteButton = (ImageView) bindings[10];
        this.image = (PhotoDraweeView) bindings[1];
        this.imageCountText = (TextView) bindings[5];
        this.imageLoadFailStub = new ViewStubProxy((ViewStub) bindings[2]);
        // Gives the proxy this binding as its parent, so that a binding created when the stub
        // inflates is tied to this one.
        this.imageLoadFailStub.setContainingBinding(this);
        this.root = (RelativeLayout) bindings[0];
        // The root's layout tag was only needed for mapping and is cleared afterwards.
        this.root.setTag(null);
        this.reportImageView = (ImageView) bindings[4];
        this.saveButton = (ImageView) bindings[8];
        this.shareButton = (ImageView) bindings[9];
        this.topUiContainer = (FrameLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only bit; no view depends on it beyond the stub pass below.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings clears the flags, regardless of the stub's own
            // state.
            boolean pending = this.dirtyFlags != 0;
            return pending;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are consumed first, so a rebind requested while the stub's pass runs is
            // kept for the next pass.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // The stub's binding only exists once the stub has been inflated
        if (this.imageLoadFailStub.getBinding() != null) {
            // Runs the inflated layout's pending bindings in this same pass, so its views update
            // together with this layout's.
            executeBindingsOn(this.imageLoadFailStub.getBinding());
        }
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    public static ImageFullscreenBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for any tag other than this layout's tag string, including a missing tag.
        if ("layout/activity_image_fullscreen_0".equals(view.getTag())) {
            return new ImageFullscreenBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
