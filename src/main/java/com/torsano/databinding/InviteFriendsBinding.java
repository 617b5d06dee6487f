/*
 * Binds the invite-friends layout to an InviteHandler: the visibility of the two buttons follows
 * handler.isInviteEnabled(), and their clicks go back to the handler. Each button gets an
 * OnClickListener built with a source id, 1 for primary and 2 for secondary, that calls
 * _internalCallbackOnClick, which calls shareInvite or openSmsInvite. setHandler sets dirty bit 1
 * and invalidateAll sets bit 2, and listeners are attached only when bit 2 is set. Clicks read
 * mHandler when they happen, so replacing the handler needs no new listeners.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.activity.InviteFriendsActivity;
import com.torsano.android.R;

public class InviteFriendsBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final ImageButton closeButton;
    private InviteFriendsActivity.InviteHandler mHandler;
    /**
     * Created once in the constructor and reattached on full rebinds, so they are final.
     */
    private final View.OnClickListener mSecondaryClickListener;
    private final View.OnClickListener mPrimaryClickListener;
    private final LinearLayout root;
    public final TextView secondaryButton;
    public final TextView primaryButton;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 sets every bit; the constructor's invalidateAll narrows it to 2.
     */
    private long dirtyFlags = -1L;

    static {
        // Only the close button is found by id; slots 0 to 2 come from layout tags because
        // executeBindings sets things on them.
        sViewsWithIds.put(R.id.closeButton, 3);
    }

    public InviteFriendsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.closeButton = (ImageButton) bindings[3];
        this.secondaryButton = (TextView) bindings[2];
        this.secondaryButton.setTag(null);
        this.primaryButton = (TextView) bindings[1];
        this.primaryButton.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // Created before invalidateAll so the first pass, which has bit 2 set, has both listeners
        // to attach.
        this.mSecondaryClickListener = new OnClickListener(this, 2);
        this.mPrimaryClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the full-rebind bit: it triggers listener attachment and, through mask 3,
            // the visibility update.
            this.dirtyFlags = 2;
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

    public void setHandler(InviteFriendsActivity.InviteHandler Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            // Set after the field is written so the scheduled pass reads the new handler.
            this.dirtyFlags |= 1;
        }
        // Announces property id 54, the same id setVariable maps to this setter.
        notifyPropertyChanged(54);
        super.requestRebind();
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
        InviteFriendsActivity.InviteHandler handler = this.mHandler;
        boolean isInviteEnabled = false;

        if ((dirtyFlags & 3L) != 0) {
            // With no handler the buttons are treated as disabled, so they end up with visibility
            // 8.
            isInviteEnabled = handler != null ? handler.isInviteEnabled() : false;
            // Bit 8 marks the buttons as visible, bit 4 as gone
            if ((dirtyFlags & 3L) != 0) {
                if (isInviteEnabled) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }
        }

        // 0 is View.VISIBLE and 8 is View.GONE. For example, setHandler with isInviteEnabled()
        // true gives flags 1, then 1 | 8 = 9, 9 & 8 is nonzero, so visibility is 0; with it false
        // the flags become 5 and visibility is 8.
        int inviteVisibility = (dirtyFlags & 8) != 0 ? 0 : 8;

        if ((2L & dirtyFlags) != 0) {
            // Reached only on a full rebind; a pass caused by setHandler alone keeps the listeners
            // already attached.
            this.secondaryButton.setOnClickListener(this.mSecondaryClickListener);
            this.primaryButton.setOnClickListener(this.mPrimaryClickListener);
        }

        if ((dirtyFlags & 3L) != 0) {
            // Both buttons always share one visibility value.
            this.secondaryButton.setVisibility(inviteVisibility);
            this.primaryButton.setVisibility(inviteVisibility);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        boolean hasHandler;
        switch (sourceId) {
            case 2: {
                // Read into a local once so that the null check and the call use the same
                // reference.
                InviteFriendsActivity.InviteHandler handler = this.mHandler;
                hasHandler = handler != null;
                if (hasHandler) {
                    handler.openSmsInvite();
                    return;
                }
                return;
            }
            case 1: {
                InviteFriendsActivity.InviteHandler handler = this.mHandler;
                hasHandler = handler != null;
                if (hasHandler) {
                    handler.shareInvite();
                    return;
                }
                return;
            }
            // Source ids other than 1 and 2 are ignored.
            default:
                return;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 54 is accepted; a value of another type fails the cast.
        if (54 == variableId) {
            setHandler((InviteFriendsActivity.InviteHandler) variable);
            return true;
        }
        return false;
    }

    public static InviteFriendsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws unless the view carries this layout's tag string.
        if ("layout/activity_invite_friends_0".equals(view.getTag())) {
            return new InviteFriendsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
