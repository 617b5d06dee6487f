/*
 * Binds a layout that has no data variables to typed view fields. The constructor looks up the
 * root and five views once, keeps the five as fields, and wraps the stub so that its later
 * inflation is tracked. A rebind pass sets nothing on this layout's own views. It only runs the
 * binding of the stub's inflated content, if there is one.
 */
package com.torsano.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsano.android.R;

public class ActivityAbnormalFriendlistBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, and
     * the casts in the constructor depend on these slot numbers.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(com.facebook.R.id.title, 2);
        sViewsWithIds.put(R.id.friend_list_view, 3);
        sViewsWithIds.put(com.facebook.R.id.progress_bar, 4);
        sViewsWithIds.put(R.id.no_friends_view_stub, 5);
    }

    public final ImageButton backButton;

    public final ListView friendListView;

    private final LinearLayout rootLayout;

    public final android.databinding.ViewStubProxy noFriendsViewStub;

    public final ProgressBar progressBar;

    public final TextView title;

    /**
     * Starts with every bit set, so bindings count as pending. The constructor's invalidateAll
     * call then replaces this with 0x1.
     */
    private long mDirtyFlags = -1L;

    public ActivityAbnormalFriendlistBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 6 is the root plus the five mapped ids. Moving an id to a slot above 5 would
        // also need this count raised.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.backButton = (ImageButton) bindings[1];
        this.friendListView = (ListView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.noFriendsViewStub = new android.databinding.ViewStubProxy((ViewStub) bindings[5]);
        // Links the proxy back to this binding, so a binding created when the stub inflates can be
        // reached through getBinding in executeBindings.
        this.noFriendsViewStub.setContainingBinding(this);
        this.progressBar = (ProgressBar) bindings[4];
        this.title = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings true. A single bit is enough because
            // nothing here depends on which input changed.
            mDirtyFlags = 0x1L;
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
        // Copying and clearing the flags under the lock matters: a change that arrives during the
        // rest of the pass sets a new bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // the inflated stub's binding is executed along with this one
        if (this.noFriendsViewStub.getBinding() != null) {
            executeBindingsOn(this.noFriendsViewStub.getBinding());
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is unknown here.
        return false;
    }

    public static ActivityAbnormalFriendlistBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root carrying this exact layout tag is accepted. Any other tag, or no tag, throws
        // before a binding is built.
        if (!"layout/activity_abnormal_friendlist_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAbnormalFriendlistBinding(bindingComponent, view);
    }
}
