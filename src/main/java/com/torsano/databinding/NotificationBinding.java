/*
 * Binds the notification layout to a single NotificationActivity.NotificationType value.
 * setNotificationType stores the value and sets bit 0x1 of dirtyFlags, and invalidateAll sets 0x2.
 * executeBindings clears the flags; if either bit was set, it compares the type with
 * FRIEND_MESSAGE and ANNOUNCEMENT and passes the two results to ViewUtils.setGone for the friend
 * message icon and the profile image. The type is a plain field, not an observable, so the views
 * change only through the setter or an invalidation.
 */
package com.torsano.databinding;

import android.view.View;

import com.torsano.NotificationActivity;

public class NotificationBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 14 come from this map; slots 0 to 2 hold the root, the friend message icon and
     * the profile image.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.torsano.android.R.id.start_guideline, 3);
        sViewsWithIds.put(com.torsano.android.R.id.end_guideline, 4);
        sViewsWithIds.put(com.torsano.android.R.id.title_space, 5);
        sViewsWithIds.put(com.torsano.android.R.id.icon_space, 6);
        sViewsWithIds.put(com.torsano.android.R.id.surf_logo, 7);
        sViewsWithIds.put(com.facebook.R.id.title, 8);
        sViewsWithIds.put(com.torsano.android.R.id.title_divider, 9);
        sViewsWithIds.put(com.facebook.R.id.message, 10);
        sViewsWithIds.put(com.torsano.android.R.id.button_top_divider, 11);
        sViewsWithIds.put(com.torsano.android.R.id.close_button, 12);
        sViewsWithIds.put(com.torsano.android.R.id.button_mid_divider, 13);
        sViewsWithIds.put(com.torsano.android.R.id.confirm_button, 14);
    }

    /**
     * Bit 0x1 means the type was set and 0x2 means a full rebind. The constructor's invalidateAll
     * replaces the initial -1 with 0x2.
     */
    private long dirtyFlags = -1;

    public final android.view.View buttonMidDivider;
    public final android.view.View buttonTopDivider;
    public final android.widget.Button closeButton;
    public final android.widget.Button confirmButton;
    public final android.support.constraint.Guideline endGuideline;
    public final android.widget.ImageView friendMessageIcon;
    public final android.widget.Space iconSpace;

    private final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Read only by executeBindings and the getter; it may be null, which both comparisons treat as
     * a match for neither value.
     */
    private NotificationActivity.NotificationType notificationType;
    public final com.torsano.widget.UserProfileImageView profileImage;
    public final android.widget.TextView messageText;
    public final android.support.constraint.Guideline startGuideline;
    public final android.widget.ImageView surfLogo;
    public final android.view.View titleDivider;
    public final android.widget.TextView titleText;
    public final android.widget.Space titleSpace;

    public NotificationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observable slots, which is why onFieldChange has nothing to route.
        super(bindingComponent, root, 0);
        // 15 slots, numbered 0 to 14, in the same numbering as sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.buttonMidDivider = (android.view.View) bindings[13] /*button_mid_divider*/;
        this.buttonTopDivider = (android.view.View) bindings[11] /*button_top_divider*/;
        this.closeButton = (android.widget.Button) bindings[12] /*close_button*/;
        this.confirmButton = (android.widget.Button) bindings[14] /*confirm_button*/;
        this.endGuideline = (android.support.constraint.Guideline) bindings[4] /*end_guideline*/;
        this.friendMessageIcon = (android.widget.ImageView) bindings[1];
        this.friendMessageIcon.setTag(null);
        this.iconSpace = (android.widget.Space) bindings[6] /*icon_space*/;
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText = (android.widget.TextView) bindings[10] /*message*/;
        this.profileImage = (com.torsano.widget.UserProfileImageView) bindings[2];
        this.profileImage.setTag(null);
        this.startGuideline = (android.support.constraint.Guideline) bindings[3] /*start_guideline*/;
        this.surfLogo = (android.widget.ImageView) bindings[7] /*surf_logo*/;
        this.titleText = (android.widget.TextView) bindings[8] /*title*/;
        this.titleDivider = (android.view.View) bindings[9] /*title_divider*/;
        this.titleSpace = (android.widget.Space) bindings[5] /*title_space*/;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than OR-ing; 0x2 alone is enough because the only mask tested, 0x3,
            // includes it.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    public void setNotificationType(NotificationActivity.NotificationType notificationType) {
        this.notificationType = notificationType;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 33 is the variable id that setVariable maps back to this setter.
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public NotificationActivity.NotificationType getNotificationType() {
        return this.notificationType;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so change callbacks never require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so a setter call during this pass leaves its bit for
        // the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        com.torsano.NotificationActivity.NotificationType notificationType = this.notificationType;
        // Both flags stay false unless a non-null type matches one of the two values.
        boolean friendMessage = false;
        boolean announcement = false;

        if ((dirtyFlags & 0x3L) != 0) {

            if (notificationType != null) {
                // read notificationType == NotificationType.FRIEND_MESSAGE
                friendMessage = (notificationType) == (com.torsano.NotificationActivity.NotificationType.FRIEND_MESSAGE);
                // read notificationType == NotificationType.ANNOUNCEMENT
                announcement = (notificationType) == (com.torsano.NotificationActivity.NotificationType.ANNOUNCEMENT);
            }
        }

        // Both calls run on any change, so setting a new type always re-applies both views
        // together.
        if ((dirtyFlags & 0x3L) != 0) {

            // FRIEND_MESSAGE gives true for the icon and false for the profile image, ANNOUNCEMENT
            // gives the reverse, and any other type or null gives false for both.
            com.torsano.util.ViewUtils.setGone(this.friendMessageIcon, friendMessage);
            com.torsano.util.ViewUtils.setGone(this.profileImage, announcement);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 33 is handled; other ids return false.
        if (33 == variableId) {
            setNotificationType((NotificationActivity.NotificationType) variable);
        } else {
            return false;
        }
        return true;
    }

    public static NotificationBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag, otherwise a RuntimeException is thrown.
        if (!"layout/activity_notification_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new NotificationBinding(bindingComponent, view);
    }

}
