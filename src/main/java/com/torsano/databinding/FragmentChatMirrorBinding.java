/*
 * Keeps the views of the chat mirror screen in step with a muted flag, a DecorationHelper and a
 * MatchViewModel. The helper's top inset shifts the top margins of the filter button, filter
 * layout and profile image; the view model drives the gender filter display, the welcome views,
 * the filter divider and the block overlay; muted picks the volume icon. Setters and observed
 * changes set dirty bits and request a rebind, and executeBindings copies and clears the mask
 * under lock, then recomputes and writes only the groups whose masks overlap it. The constructor
 * resolves every view and invalidates all, and bind checks the root tag first.
 */
package com.torsano.databinding;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import com.torsano.android.R;
import com.torsano.ui.Gender;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DimensionUtils;
import com.torsano.util.ViewUtils;

public class FragmentChatMirrorBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 13 to 18 of the bindings array; the constructor reads those slots
     * directly.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.start_match, 13);
        sViewsWithIds.put(R.id.message_list, 14);
        sViewsWithIds.put(R.id.gender_filter_popup_container, 15);
        sViewsWithIds.put(R.id.arrow_icon, 16);
        sViewsWithIds.put(R.id.history, 17);
        sViewsWithIds.put(R.id.friend_list_button, 18);
    }
    // views
    public final android.view.View arrowIcon;
    public final android.support.v4.widget.Space genderSpacer;
    public final android.widget.ImageButton filterButton;
    public final android.support.constraint.ConstraintLayout filterLayout;
    public final android.widget.FrameLayout genderFilterPopup;
    public final android.view.View genderIcon;
    public final android.widget.TextView genderFilterLabel;
    public final com.torsano.widget.SuperButton historyButton;
    public final com.torsano.widget.SuperButton friendListButton;
    private final android.support.constraint.ConstraintLayout rootLayout;
    private final android.view.View messageListPlaceholder;
    private final android.view.View filterDivider;
    private final android.view.View blockOverlay;
    public final com.torsano.widget.UserProfileImageView profileImage;
    public final com.torsano.widget.SuperButton messageListButton;
    public final android.widget.ImageButton volumeButton;
    public final com.torsano.widget.SuperButton startMatchButton;
    public final com.torsano.widget.AnimatingDraweeView animatedAvatar;
    public final android.widget.TextView statusText;
    // variables
    private boolean muted;
    private com.torsano.util.DecorationHelper decorationHelper;
    private com.torsano.ui.match.MatchViewModel viewModel;
    /**
     * Bit layout: 0x1 decoration helper, 0x2 view model, 0x4 muted, 0x8 helper field 24,
     * 0x10/0x20/0x40/0x80 view model fields 45/20/21/43, and 0x100 full rebind; the constructor's
     * invalidateAll replaces the initial all-ones value with 0x100.
     */
    private long dirtyFlags = 0xffffffffffffffffL;

    public FragmentChatMirrorBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // 19 slots in all; slot 0 is the root layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.arrowIcon = (android.view.View) bindings[16];
        this.genderSpacer = (android.support.v4.widget.Space) bindings[9];
        this.genderSpacer.setTag(null);
        this.filterButton = (android.widget.ImageButton) bindings[4];
        this.filterButton.setTag(null);
        this.filterLayout = (android.support.constraint.ConstraintLayout) bindings[7];
        this.filterLayout.setTag(null);
        this.genderFilterPopup = (android.widget.FrameLayout) bindings[15];
        this.genderIcon = (android.view.View) bindings[8];
        this.genderIcon.setTag(null);
        this.genderFilterLabel = (android.widget.TextView) bindings[10];
        this.genderFilterLabel.setTag(null);
        this.historyButton = (com.torsano.widget.SuperButton) bindings[17];
        this.friendListButton = (com.torsano.widget.SuperButton) bindings[18];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageListPlaceholder = (android.view.View) bindings[1];
        this.messageListPlaceholder.setTag(null);
        this.filterDivider = (android.view.View) bindings[3];
        this.filterDivider.setTag(null);
        this.blockOverlay = (android.view.View) bindings[6];
        this.blockOverlay.setTag(null);
        this.profileImage = (com.torsano.widget.UserProfileImageView) bindings[2];
        this.profileImage.setTag(null);
        this.messageListButton = (com.torsano.widget.SuperButton) bindings[14];
        this.volumeButton = (android.widget.ImageButton) bindings[5];
        this.volumeButton.setTag(null);
        this.startMatchButton = (com.torsano.widget.SuperButton) bindings[13];
        this.animatedAvatar = (com.torsano.widget.AnimatingDraweeView) bindings[11];
        this.animatedAvatar.setTag(null);
        this.statusText = (android.widget.TextView) bindings[12];
        this.statusText.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is part of every group mask (0x109, 0x104, 0x1f2, 0x182 and so on), so
                // this bit alone makes the next pass write every view.
                dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setDecorationHelper(DecorationHelper DecorationHelper) {
        // Registering under local id 0 routes the helper's property changes to
        // onChangeDecorationHelper, where field 24 sets 0x8 and so recomputes the margins.
        updateRegistration(0, DecorationHelper);
        this.decorationHelper = DecorationHelper;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    public void setMuted(boolean Muted) {
        this.muted = Muted;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public void setViewModel(MatchViewModel ViewModel) {
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    public MatchViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the updateRegistration slot: 0 for the decoration helper, 1 for the view
        // model.
        switch (localFieldId) {
            case 0 :
                return onChangeDecorationHelper((com.torsano.util.DecorationHelper) object, fieldId);
            case 1 :
                return onChangeViewModel((com.torsano.ui.match.MatchViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDecorationHelper(com.torsano.util.DecorationHelper DecorationHelper, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each view model field maps to the bit of the group that reads it: 45 to 0x10 (welcome views,
     * mask 0x112), 20 to 0x20 (divider, 0x122), 21 to 0x40 (block overlay, 0x142), 43 to 0x80
     * (gender filter, 0x182).
     */
    private boolean onChangeViewModel(com.torsano.ui.match.MatchViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under lock keeps bits set by other threads during this pass for the
        // next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean hasNewAttractedUserInverse = false;
        com.torsano.util.DecorationHelper decorationHelper = this.decorationHelper;
        int genderFilterLabelAnchor = 0;
        int decorationHelperInsetsTop = 0;
        Drawable selectedGenderDrawable = null;
        int welcomeMessageVisibility = 0;
        boolean genderSelected = false;
        boolean muted = this.muted;
        boolean genderEmpty = false;
        com.torsano.ui.match.MatchViewModel viewModel = this.viewModel;

        int filterButtonTopMargin;
        int filterLayoutTopMargin;
        int profileImageTopMargin;
        // Each margin is the top inset plus a fixed dp offset. Example: a top inset of 60 px with
        // dpToPxInt returning 3 px per dp gives 90 for the profile image, 63 for the filter layout
        // and 75 for the filter button; a null helper or null insets leave the inset at 0.
        if ((dirtyFlags & 0x109L) != 0) {
            Rect decorationHelperInsets;
            if (decorationHelper != null) {
                // read decorationHelper.insets
                decorationHelperInsets = decorationHelper.getInsets();
            } else {
                decorationHelperInsets = null;
            }
            if (decorationHelperInsets != null) {
                decorationHelperInsetsTop = decorationHelperInsets.top;
            }
            profileImageTopMargin = decorationHelperInsetsTop + DimensionUtils.dpToPxInt(10);
            filterLayoutTopMargin = DimensionUtils.dpToPxInt(1) + decorationHelperInsetsTop;
            filterButtonTopMargin = decorationHelperInsetsTop + DimensionUtils.dpToPxInt(5);
        } else {
            filterLayoutTopMargin = 0;
            profileImageTopMargin = 0;
            filterButtonTopMargin = 0;
        }

        Drawable muteDrawable;
        if ((dirtyFlags & 0x104L) != 0) {
            if ((dirtyFlags & 0x104L) != 0) {
                if (muted) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            // Picks the volume-off icon when muted and the full-volume icon otherwise; here it is
            // set as the image drawable, not the background.
            muteDrawable = muted ? getDrawableFromResource(this.volumeButton, R.drawable.btn_volumeoff_normal) : getDrawableFromResource(this.volumeButton, R.drawable.btn_volume_100_normal);
        } else {
            muteDrawable = null;
        }

        boolean hasNewMessagesInverse;
        // 0x1f2 unites the four view model groups: welcome 0x112, divider 0x122, block overlay
        // 0x142 and gender 0x182.
        if ((dirtyFlags & 0x1f2L) != 0) {
            if ((dirtyFlags & 0x112L) != 0) {
                boolean viewModelShowWelcomeMessage;
                if (viewModel != null) {
                    // read viewModel.showWelcomeMessage
                    viewModelShowWelcomeMessage = viewModel.getShowWelcomeMessage();
                } else {
                    viewModelShowWelcomeMessage = false;
                }
                // Welcome views are VISIBLE when the view model asks for the welcome message and
                // GONE otherwise, including with a null view model.
                if ((dirtyFlags & 0x112L) != 0) {
                    if (viewModelShowWelcomeMessage) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                // read viewModel.showWelcomeMessage ? VISIBLE : GONE
                welcomeMessageVisibility = viewModelShowWelcomeMessage ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x182L) != 0) {
                Gender viewModelSelectedGender;
                if (viewModel != null) {
                    // read viewModel.selectedGender
                    viewModelSelectedGender = viewModel.getSelectedGender();
                } else {
                    viewModelSelectedGender = null;
                }
                boolean selectedGenderHasDrawable;
                // A null gender leaves the drawable null and counts as having no drawable, which
                // makes genderEmpty true.
                if (viewModelSelectedGender != null) {
                    selectedGenderDrawable = viewModelSelectedGender.getDrawable();
                    selectedGenderHasDrawable = viewModelSelectedGender.hasDrawable();
                } else {
                    selectedGenderHasDrawable = false;
                }
                if (!selectedGenderHasDrawable) {
                    genderEmpty = true;
                } else {
                    genderEmpty = false;
                }
                if ((dirtyFlags & 0x182L) != 0) {
                    if (genderEmpty) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                // The filter label is anchored to the placeholder when there is no gender icon and
                // to the gender icon otherwise.
                if (genderEmpty) {
                    genderFilterLabelAnchor = R.id.empty_gender_icon_placeholder;
                } else {
                    genderFilterLabelAnchor = R.id.gender_icon;
                }
                // genderSelected is always the opposite of genderEmpty, so of the spacer and the
                // gender icon exactly one receives true.
                genderSelected = !genderEmpty;
            }
            if ((dirtyFlags & 0x122L) != 0) {
                // read viewModel != null ? !viewModel.hasNewAttractedUser : true
                hasNewAttractedUserInverse = viewModel != null ? !viewModel.getHasNewAttractedUser() : true;
            }
            if ((dirtyFlags & 0x142L) != 0) {
                // read viewModel != null ? !viewModel.hasNewMessages : true
                hasNewMessagesInverse = viewModel != null ? !viewModel.getHasNewMessages() : true;
            } else {
                hasNewMessagesInverse = false;
            }
        } else {
            // Fallbacks for a pass that skips every view model group; none of them is written
            // because the write steps test the same masks.
            genderEmpty = false;
            hasNewAttractedUserInverse = false;
            genderSelected = false;
            hasNewMessagesInverse = false;
            selectedGenderDrawable = null;
            welcomeMessageVisibility = 0;
            genderFilterLabelAnchor = 0;
        }

        if ((dirtyFlags & 0x182L) != 0) {
            ViewUtils.setGone(this.genderSpacer, genderSelected);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.genderIcon, selectedGenderDrawable);
            ViewUtils.setGone(this.genderIcon, genderEmpty);
            // Passes the anchor id in the second position and null in all other positions.
            ViewUtils.setConstraintMargins(this.genderFilterLabel, (java.lang.Integer)null, java.lang.Integer.valueOf(genderFilterLabelAnchor), (java.lang.Integer)null, (java.lang.Integer)null, (java.lang.Integer)null);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            // Only the top margin is given; the second value is null.
            ViewUtils.setMargins(this.filterButton, java.lang.Integer.valueOf(filterButtonTopMargin), (java.lang.Integer)null);
            ViewUtils.setMargins(this.filterLayout, java.lang.Integer.valueOf(filterLayoutTopMargin), (java.lang.Integer)null);
            ViewUtils.setMargins(this.profileImage, java.lang.Integer.valueOf(profileImageTopMargin), (java.lang.Integer)null);
        }
        if ((dirtyFlags & 0x112L) != 0) {
            // The three welcome views always share one visibility.
            this.messageListPlaceholder.setVisibility(welcomeMessageVisibility);
            this.animatedAvatar.setVisibility(welcomeMessageVisibility);
            this.statusText.setVisibility(welcomeMessageVisibility);
        }
        if ((dirtyFlags & 0x122L) != 0) {
            // setInvisible receives true when there is no new attracted user or no view model.
            ViewUtils.setInvisible(this.filterDivider, hasNewAttractedUserInverse);
        }
        if ((dirtyFlags & 0x142L) != 0) {
            // setInvisible receives true when there are no new messages or no view model.
            ViewUtils.setInvisible(this.blockOverlay, hasNewMessagesInverse);
        }
        if ((dirtyFlags & 0x104L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.volumeButton, muteDrawable);
        }
    }
    public DecorationHelper getDecorationHelper() {
        return decorationHelper;
    }

    public boolean getMuted() {
        return muted;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false; 10, 5 and 53 route to the matching setters.
        if (variableId == 10) {
            setDecorationHelper((DecorationHelper) variable);
            return true;
        }
        if (variableId == 5) {
            setMuted((Boolean) variable);
            return true;
        }
        if (variableId == 53) {
            setViewModel((MatchViewModel) variable);
            return true;
        }
        return false;
    }


    public static FragmentChatMirrorBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root carrying this exact layout tag is accepted; any other root throws before any
        // view is cast.
        if (!"layout/fragment_chat_mirror_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentChatMirrorBinding(bindingComponent, view);
    }
}
