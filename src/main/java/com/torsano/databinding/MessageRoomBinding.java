/*
 * Binds the chat room layout to a ChatRoomViewModel. The constructor resolves all 36 views once,
 * and setViewModel stores the model and observes it. Each property notification from the model
 * sets a bit in dirtyFlags. executeBindings then takes and clears those bits under the object
 * lock, calls only the view model getters whose bits are set, and pushes the values into the
 * profile image, the user name text and the two SuperImageView switches. In the other direction,
 * two InverseBindingListeners copy a switch's checked state back into the view model; they are
 * attached only on a full invalidation (bit 0x20), which the constructor always triggers.
 */
package com.torsano.databinding;

import android.view.View;
import android.widget.ProgressBar;

import com.torsano.model.FriendEntry;
import com.torsano.ui.message.ChatRoomViewModel;
import com.torsano.widget.SuperImageView;

public class MessageRoomBinding extends android.databinding.ViewDataBinding {

    /**
     * No included layouts, so mapBindings gets null here and only walks this layout's own views.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no binding expression to their slot in the array
     * mapBindings fills. Slots 0 to 4 are not listed here; the constructor's casts show they hold
     * the root, the profile image, the user name and the two switches.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.torsano.android.R.id.toolbar_background, 5);   // A View which acts as a background for the toolbar.
        sViewsWithIds.put(com.torsano.android.R.id.back_button, 6);
        sViewsWithIds.put(com.torsano.android.R.id.more_button, 7);
        sViewsWithIds.put(com.torsano.android.R.id.readd_friend, 8);
        sViewsWithIds.put(com.torsano.android.R.id.requestFriendView, 9);
        sViewsWithIds.put(com.torsano.android.R.id.requestFriendMessageView, 10);
        sViewsWithIds.put(com.torsano.android.R.id.accept_friend_button, 11);
        sViewsWithIds.put(com.torsano.android.R.id.ignore_friend_button, 12);
        sViewsWithIds.put(com.torsano.android.R.id.chatListView, 13);
        sViewsWithIds.put(com.torsano.android.R.id.messagePreviewWrapper, 14);
        sViewsWithIds.put(com.torsano.android.R.id.messagePreview, 15);
        sViewsWithIds.put(com.torsano.android.R.id.inputWrapper, 16);
        sViewsWithIds.put(com.torsano.android.R.id.inputWrapperNormal, 17);
        sViewsWithIds.put(com.torsano.android.R.id.inputAttachButton, 18);
        sViewsWithIds.put(com.torsano.android.R.id.attachActionViewHolder, 19);
        sViewsWithIds.put(com.torsano.android.R.id.inputMessage, 20);
        sViewsWithIds.put(com.torsano.android.R.id.actionButtonWrapper, 21);
        sViewsWithIds.put(com.torsano.android.R.id.activateVideoCallButton, 22);
        sViewsWithIds.put(com.torsano.android.R.id.sendMessageButton, 23);
        sViewsWithIds.put(com.torsano.android.R.id.inputWrapperVideoCall, 24);
        sViewsWithIds.put(com.torsano.android.R.id.input_wrapper_videocall_button, 25);
        sViewsWithIds.put(com.torsano.android.R.id.requestingFriendWaitingView, 26);
        sViewsWithIds.put(com.torsano.android.R.id.waitingIndicator, 27);
        sViewsWithIds.put(com.torsano.android.R.id.settings_label, 28);
        sViewsWithIds.put(com.torsano.android.R.id.close_settings_button, 29);
        sViewsWithIds.put(com.torsano.android.R.id.top_divider, 30);
        sViewsWithIds.put(com.torsano.android.R.id.notification_option, 31);
        sViewsWithIds.put(com.torsano.android.R.id.favorite_option, 32);
        sViewsWithIds.put(com.torsano.android.R.id.bottom_divider, 33);
        sViewsWithIds.put(com.torsano.android.R.id.block_exit, 34);
        sViewsWithIds.put(com.torsano.android.R.id.exit, 35);
    }

    /**
     * Runs when notificationSwitch reports a change. It reads the checked state and hands it to
     * updateFriendNotification. Without a view model the call is skipped, so toggling before
     * setViewModel changes only the view.
     */
    private android.databinding.InverseBindingListener notificationSwitchListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = SuperImageView.isViewChecked(notificationSwitch);
            // Reads the current field once, so a concurrent setViewModel cannot swap the model
            // between the null test and the call.
            ChatRoomViewModel viewModel = MessageRoomBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.updateFriendNotification(checked);
            }
        }
    };
    /**
     * Same round trip for favoriteSwitch. It writes through setNotificationEnabled, the setter
     * paired with the getNotificationEnabled value that executeBindings loads into this switch, so
     * both directions use the same property.
     */
    private android.databinding.InverseBindingListener favoriteSwitchListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = SuperImageView.isViewChecked(favoriteSwitch);
            ChatRoomViewModel viewModel = MessageRoomBinding.this.viewModel;
            if (viewModel != null) {
                viewModel.setNotificationEnabled(checked);
            }
        }
    };
    /**
     * Bit layout: 0x1 model replaced or fully changed, 0x2 friend, 0x4 user name, 0x8 favorite,
     * 0x10 friend notification, 0x20 full rebind. It starts at -1, but the constructor's
     * invalidateAll overwrites it with 0x20 before any binding pass.
     */
    private long dirtyFlags = -1;
    public final android.widget.Button acceptFriendButton;
    public final android.widget.LinearLayout actionButtonWrapper;
    public final android.widget.Button activateVideoCallButton;
    public final android.widget.LinearLayout attachActionViewHolder;
    public final android.widget.ImageButton backButton;
    public final android.widget.TextView blockExit;
    public final android.view.View bottomDivider;
    public final android.support.v7.widget.RecyclerView chatListView;
    public final android.widget.Button closeSettingsButton;
    public final android.support.v4.widget.DrawerLayout drawerLayout;
    public final android.widget.TextView exitView;
    public final android.widget.LinearLayout favoriteOption;
    public final SuperImageView notificationSwitch;
    public final android.widget.Button ignoreFriendButton;
    public final android.widget.ImageButton inputAttachButton;
    public final android.widget.EditText inputMessage;
    public final android.widget.RelativeLayout inputWrapper;
    public final android.widget.RelativeLayout inputWrapperNormal;
    public final android.widget.RelativeLayout inputWrapperVideoCall;
    public final android.widget.Button inputVideoCallButton;
    public final com.torsano.widget.SuperImageView favoriteSwitch;
    public final android.widget.TextView messagePreview;
    public final android.widget.RelativeLayout messagePreviewWrapper;
    public final android.widget.ImageButton moreButton;
    public final android.widget.LinearLayout notificationOption;
    public final android.widget.TextView userName;
    public final com.torsano.widget.UserProfileImageView profileImage;
    public final android.widget.ImageButton readdFriendButton;
    public final android.widget.TextView requestFriendMessage;
    public final android.support.constraint.ConstraintLayout requestFriendView;
    public final android.widget.TextView requestingFriendWaitingView;
    public final android.widget.Button sendMessageButton;
    public final android.widget.TextView settingsLabel;
    public final android.view.View toolbarBackground;
    public final android.view.View topDivider;
    public final ProgressBar waitingIndicator;

    /**
     * The only observed variable, watched under local field id 0. When it is null, executeBindings
     * binds false and null defaults.
     */
    private ChatRoomViewModel viewModel;

    public MessageRoomBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument is the number of local observable slots; the single slot, 0, is the
        // one setViewModel registers.
        super(bindingComponent, root, 1);
        // Fills slots 0 to 35. Every cast below reads a fixed slot, so the slot numbers must agree
        // with sViewsWithIds and with the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds);
        this.acceptFriendButton = (android.widget.Button) bindings[11];
        this.actionButtonWrapper = (android.widget.LinearLayout) bindings[21];
        this.activateVideoCallButton = (android.widget.Button) bindings[22];
        this.attachActionViewHolder = (android.widget.LinearLayout) bindings[19];
        this.backButton = (android.widget.ImageButton) bindings[6];
        this.blockExit = (android.widget.TextView) bindings[34];
        this.bottomDivider = (android.view.View) bindings[33];
        this.chatListView = (android.support.v7.widget.RecyclerView) bindings[13];
        this.closeSettingsButton = (android.widget.Button) bindings[29];
        this.drawerLayout = (android.support.v4.widget.DrawerLayout) bindings[0];
        // The tag is cleared on each bound view (slots 0 to 4) once it has been found; the root is
        // tagged again by setRootTag below.
        this.drawerLayout.setTag(null);
        this.exitView = (android.widget.TextView) bindings[35] /*exit*/;
        this.favoriteOption = (android.widget.LinearLayout) bindings[32] /*favorite_option*/;
        this.notificationSwitch = (SuperImageView) bindings[4];
        this.notificationSwitch.setTag(null);
        this.ignoreFriendButton = (android.widget.Button) bindings[12];
        this.inputAttachButton = (android.widget.ImageButton) bindings[18];
        this.inputMessage = (android.widget.EditText) bindings[20];
        this.inputWrapper = (android.widget.RelativeLayout) bindings[16] /*inputWrapper*/;
        this.inputWrapperNormal = (android.widget.RelativeLayout) bindings[17];
        this.inputWrapperVideoCall = (android.widget.RelativeLayout) bindings[24];
        this.inputVideoCallButton = (android.widget.Button) bindings[25] /*input_wrapper_videocall_button*/;
        this.favoriteSwitch = (SuperImageView) bindings[3];
        this.favoriteSwitch.setTag(null);
        this.messagePreview = (android.widget.TextView) bindings[15] /*messagePreview*/;
        this.messagePreviewWrapper = (android.widget.RelativeLayout) bindings[14];
        this.moreButton = (android.widget.ImageButton) bindings[7];
        this.notificationOption = (android.widget.LinearLayout) bindings[31] /*notification_option*/;
        this.userName = (android.widget.TextView) bindings[2];
        this.userName.setTag(null);
        this.profileImage = (com.torsano.widget.UserProfileImageView) bindings[1];
        this.profileImage.setTag(null);
        this.readdFriendButton = (android.widget.ImageButton) bindings[8];
        this.requestFriendMessage = (android.widget.TextView) bindings[10];
        this.requestFriendView = (android.support.constraint.ConstraintLayout) bindings[9];
        this.requestingFriendWaitingView = (android.widget.TextView) bindings[26];
        this.sendMessageButton = (android.widget.Button) bindings[23];
        this.settingsLabel = (android.widget.TextView) bindings[28];
        this.toolbarBackground = (android.view.View) bindings[5] /*toolbar_background*/;
        this.topDivider = (android.view.View) bindings[30];
        this.waitingIndicator = (android.widget.ProgressBar) bindings[27];
        setRootTag(root);
        // Makes the first pass bind every value and attach both switch listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns instead of OR-ing, which drops other pending bits. This loses nothing,
            // because every mask tested in executeBindings includes 0x20.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one that only attaches listeners, counts as pending work.
            return dirtyFlags != 0;
        }
    }

    public void setViewModel(ChatRoomViewModel viewModel) {
        // Registration comes first so that notifications from the new model reach onFieldChange
        // under local id 0 and the previous model stops being observed.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 53 is the same variable id that setVariable routes back into this setter.
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is registered, so any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ChatRoomViewModel) object, fieldId);
        }
        return false;
    }

    // fieldId values are the generated BR ids; 0 means the whole view model changed
    private boolean onChangeViewModel(ChatRoomViewModel ViewModel, int fieldId) {
        // Id 0 sets 0x1, which every getter mask includes, so all values are re-read. Each other
        // id marks one property. For example, id 52 sets 0x4; in executeBindings 0x4 & 0x25 is
        // nonzero and 0x4 & 0x31 is zero, so only the user name text is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 14) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 52) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 34) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        // Returning false for unknown ids tells the base class that no rebind is needed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen under the lock, so bits set by notifications that arrive
        // during this pass survive for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // These defaults are what gets bound when viewModel is null.
        boolean friendNotification = false;
        FriendEntry friend = null;
        java.lang.String userName = null;
        ChatRoomViewModel viewModel = this.viewModel;
        boolean favorite = false;

        // 0x3f covers all six bits; the nested tests then choose which getters to call.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is full rebind, friend notification bit and model replaced; the switch state is
            // re-read only for these.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.friendNotification
                        friendNotification = viewModel.isFriendNotificationEnabled();
                    }
            }
            // 0x23: the friend entry is re-read on a full rebind, a model change or a notification
            // for id 14.
            if ((dirtyFlags & 0x23L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.friend
                        friend = viewModel.getFriend();
                    }
            }
            // 0x25: the user name is re-read on a full rebind, a model change or a notification
            // for id 52.
            if ((dirtyFlags & 0x25L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.userName
                        userName = viewModel.getUsername();
                    }
            }
            // 0x29: the favorite state is re-read on a full rebind, a model change or a
            // notification for id 34.
            if ((dirtyFlags & 0x29L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.favorite
                        favorite = viewModel.getNotificationEnabled();
                    }
            }
        }

        if ((dirtyFlags & 0x31L) != 0) {
            this.notificationSwitch.setChecked(friendNotification);
        }
        // Listeners are attached only on a full rebind, that is from the constructor and after
        // each later invalidateAll; no BooleanCallback is supplied.
        if ((dirtyFlags & 0x20L) != 0) {

            com.torsano.widget.SuperImageView.setOnCheckedChangeListener(this.notificationSwitch, (com.torsano.widget.BooleanCallback) null, notificationSwitchListener);
            com.torsano.widget.SuperImageView.setOnCheckedChangeListener(this.favoriteSwitch, (com.torsano.widget.BooleanCallback) null, favoriteSwitchListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.favoriteSwitch.setChecked(favorite);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            // A null userName is passed through when no view model is set.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userName, userName);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // The friend entry is passed with a null Boolean as the third argument.
            com.torsano.widget.UserProfileImageView.setProfile(this.profileImage, friend, (java.lang.Boolean) (null));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 53 is handled; false lets the caller know the variable does not belong to this
        // layout.
        if (53 == variableId) {
            setViewModel((ChatRoomViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public static MessageRoomBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag; any other view, or a view without a tag,
        // causes a RuntimeException.
        if (!"layout/activity_message_room_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MessageRoomBinding(bindingComponent, view);
    }

}
