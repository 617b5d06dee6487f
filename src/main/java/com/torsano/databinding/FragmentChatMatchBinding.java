/*
 * Keeps the views of the match chat screen in step with three boolean variables, a MatchViewModel
 * and the MatchState that the view model exposes. Setters and observed property changes only OR
 * bits into a shared dirty mask and then ask for a rebind. executeBindings later copies and clears
 * that mask under the object's lock, works out visibilities, drawables and texts for each group
 * whose mask overlaps it, and pushes them into the views. The constructor resolves every view from
 * the inflated root and ends with a full invalidation, so the first pass writes every group. bind
 * is the entry point for an already inflated root and checks its tag before building the binding.
 */
package com.torsano.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import com.dramezo.api.dto.Location;
import com.dramezo.api.event.broker.PeerProfile;
import com.torsano.android.R;
import com.torsano.ui.match.FriendState;
import com.torsano.ui.match.MatchState;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.util.ViewUtils;
import com.torsano.widget.TextChatListView;
import com.torsano.widget.UserProfileImageView;

public class FragmentChatMatchBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 23 to 29 of the bindings array; the constructor reads those slots
     * directly, while the other slots are filled by mapBindings from the layout itself.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.guideline_peer_blind_text, 23);
        sViewsWithIds.put(R.id.chat_close, 24);
        sViewsWithIds.put(R.id.profile_details_dim, 25);
        sViewsWithIds.put(R.id.profile_details_container, 26);
        sViewsWithIds.put(R.id.close_profile_details, 27);
        sViewsWithIds.put(R.id.peer_info, 28);
        sViewsWithIds.put(R.id.profile_divider, 29);
    }
    // views
    public final android.widget.ImageButton stateIcon;
    public final android.widget.ImageButton chatCloseButton;
    public final android.support.constraint.ConstraintLayout rootLayout;
    public final android.widget.ImageButton closeProfileDetailsButton;
    public final android.view.View peerBlindOverlay;
    public final android.support.constraint.Guideline peerBlindGuideline;
    public final android.widget.ProgressBar searchingProgress;
    public final android.widget.TextView searchingText;
    public final android.widget.TextView searchingSubtext;
    public final android.widget.TextView peerLocationText;
    public final android.widget.ImageButton volumeButton;
    private final com.torsano.widget.AnimatingDraweeView peerAnimatedAvatar;
    private final android.widget.TextView matchHintText;
    private final com.torsano.widget.SuperTextView friendStateText;
    public final android.widget.Button matchButton;
    public final android.widget.TextView peerAgeText;
    public final android.widget.TextView waitingText;
    public final android.widget.LinearLayout peerInfoLayout;
    public final android.widget.TextView peerNameText;
    public final android.widget.LinearLayout optionsLayout;
    public final com.torsano.widget.UserProfileImageView peerProfileImage;
    public final android.widget.FrameLayout profileDetailsContainer;
    public final android.view.View profileDetailsDim;
    public final android.view.View profileDivider;
    public final com.torsano.widget.UserProfileImageView myProfileImage;
    public final android.widget.Button cancelButton;
    public final android.widget.Button reportButton;
    public final android.view.View profileBackground;
    public final android.widget.Button reconnectButton;
    public final com.torsano.widget.TextChatListView chatMessageList;
    // variables
    private boolean matching;
    private boolean muted;
    private boolean chatWeakened;
    private com.torsano.ui.match.MatchViewModel viewModel;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x400 before
     * any pass runs. Bit layout: 0x1 match state object, 0x2 view model, 0x4 matching, 0x8 muted,
     * 0x10 chatWeakened, 0x20 match state field 15, 0x40/0x80/0x100/0x200 view model fields
     * 36/30/37/38, and 0x400 full rebind. Bits from 0x800 up are only set on the local copy inside
     * executeBindings.
     */
    private long dirtyFlags = 0xffffffffffffffffL;

    public FragmentChatMatchBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        // 30 slots in all; slot 0 is the root layout, and each cast below must match the view type
        // the layout puts in that slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds);
        this.stateIcon = (android.widget.ImageButton) bindings[21];
        // Clearing the tag once the view is resolved leaves the tag free for other use; the views
        // read from sViewsWithIds slots skip this step.
        this.stateIcon.setTag(null);
        this.chatCloseButton = (android.widget.ImageButton) bindings[24];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.closeProfileDetailsButton = (android.widget.ImageButton) bindings[27];
        this.peerBlindOverlay = (android.view.View) bindings[22];
        this.peerBlindOverlay.setTag(null);
        this.peerBlindGuideline = (android.support.constraint.Guideline) bindings[23];
        this.searchingProgress = (android.widget.ProgressBar) bindings[12];
        this.searchingProgress.setTag(null);
        this.searchingText = (android.widget.TextView) bindings[11];
        this.searchingText.setTag(null);
        this.searchingSubtext = (android.widget.TextView) bindings[13];
        this.searchingSubtext.setTag(null);
        this.peerLocationText = (android.widget.TextView) bindings[20];
        this.peerLocationText.setTag(null);
        this.volumeButton = (android.widget.ImageButton) bindings[8];
        this.volumeButton.setTag(null);
        this.peerAnimatedAvatar = (com.torsano.widget.AnimatingDraweeView) bindings[1];
        this.peerAnimatedAvatar.setTag(null);
        this.matchHintText = (android.widget.TextView) bindings[10];
        this.matchHintText.setTag(null);
        this.friendStateText = (com.torsano.widget.SuperTextView) bindings[5];
        this.friendStateText.setTag(null);
        this.matchButton = (android.widget.Button) bindings[9];
        this.matchButton.setTag(null);
        this.peerAgeText = (android.widget.TextView) bindings[19];
        this.peerAgeText.setTag(null);
        this.waitingText = (android.widget.TextView) bindings[2];
        this.waitingText.setTag(null);
        this.peerInfoLayout = (android.widget.LinearLayout) bindings[28];
        this.peerNameText = (android.widget.TextView) bindings[18];
        this.peerNameText.setTag(null);
        this.optionsLayout = (android.widget.LinearLayout) bindings[16];
        this.optionsLayout.setTag(null);
        this.peerProfileImage = (com.torsano.widget.UserProfileImageView) bindings[15];
        this.peerProfileImage.setTag(null);
        this.profileDetailsContainer = (android.widget.FrameLayout) bindings[26];
        this.profileDetailsDim = (android.view.View) bindings[25];
        this.profileDivider = (android.view.View) bindings[29];
        this.myProfileImage = (com.torsano.widget.UserProfileImageView) bindings[17];
        this.myProfileImage.setTag(null);
        this.cancelButton = (android.widget.Button) bindings[3];
        this.cancelButton.setTag(null);
        this.reportButton = (android.widget.Button) bindings[7];
        this.reportButton.setTag(null);
        this.profileBackground = (android.view.View) bindings[4];
        this.profileBackground.setTag(null);
        this.reconnectButton = (android.widget.Button) bindings[14];
        this.reconnectButton.setTag(null);
        this.chatMessageList = (com.torsano.widget.TextChatListView) bindings[6];
        this.chatMessageList.setTag(null);
        // Stores this binding on the root view so the binding can be found again from that view.
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is part of every group mask tested in executeBindings (0x404, 0x408,
                // 0x437, 0x7e3 and so on), so this one bit makes the next pass recompute and write
                // every view.
                dirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from the moment any setter or field change sets a bit until
            // executeBindings has taken and cleared the mask.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value is stored before the bit is set, so a pass started by requestRebind always reads
     * the new value; ids 22, 5, 23 and 53 in these setters are the same ids setVariable dispatches
     * on.
     */
    public void setMatching(boolean Matching) {
        this.matching = Matching;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    public void setMuted(boolean Muted) {
        this.muted = Muted;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public void setChatWeakened(boolean ChatWeakened) {
        this.chatWeakened = ChatWeakened;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    public void setViewModel(MatchViewModel ViewModel) {
        // Moves observation from the previous view model to this one under local id 1, so its
        // property changes reach onFieldChange as onChangeViewModel calls.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the MatchState registered
        // during executeBindings, 1 for the view model. Returning true requests a rebind; false
        // ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeState((com.torsano.ui.match.MatchState) object, fieldId);
            case 1 :
                return onChangeViewModel((com.torsano.ui.match.MatchViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeState(com.torsano.ui.match.MatchState State, int fieldId) {
        // fieldId 0 means the whole object changed and sets the same bit as replacing the match
        // state; field 15 sets 0x20, which only the friend-state groups 0x423 and 0x433 test.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.torsano.ui.match.MatchViewModel ViewModel, int fieldId) {
        // Each view model field maps to the bit of the view group that reads it: 36 to 0x40
        // (peerBlind, mask 0x442), 30 to 0x80 (meBlind, 0x482), 37 to 0x100 (peer profile, 0x502),
        // 38 to 0x200 (skip button, 0x602).
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 37) {
            synchronized(this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                    dirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing in one locked step means a setter running on another thread during
        // this pass sets fresh bits for the next pass instead of having them wiped by a later
        // clear.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean viewModelSkipButtonVisible = false;
        boolean matching = this.matching;
        Drawable peerProfileOverlay = null;
        MatchState matchState = null;
        boolean muted = this.muted;
        PeerProfile viewModelPeerProfile = null;
        boolean chatWeakened = this.chatWeakened;
        MatchViewModel viewModel = this.viewModel;

        boolean matchingInverse;
        // Each block below runs only when its group mask overlaps dirtyFlags; otherwise it falls
        // back to false, 0 or null, and the write step for that group is skipped by the same mask.
        if ((dirtyFlags & 0x404L) != 0) {
            // read !matching
            matchingInverse = !matching;
        } else {
            matchingInverse = false;
        }

        Drawable muteDrawable;
        if ((dirtyFlags & 0x408L) != 0) {
            if ((dirtyFlags & 0x408L) != 0) {
                if (muted) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            // Picks the volume-off icon when muted and the full-volume icon otherwise; it is
            // applied later as the volumeButton background.
            muteDrawable = muted ? getDrawableFromResource(this.volumeButton, R.drawable.btn_volumeoff_normal) : getDrawableFromResource(this.volumeButton, R.drawable.btn_volume_100_normal);
        } else {
            muteDrawable = null;
        }

        boolean chatWeakenedInverse;
        int chatWeakenedVisibility;
        // 0x437 unites the three chatWeakened groups: 0x410 for its own views, 0x433 for the blind
        // overlay and 0x414 for the matching views.
        if ((dirtyFlags & 0x437L) != 0) {
            if ((dirtyFlags & 0x410L) != 0) {
                if (chatWeakened) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            // When chatWeakened is true the overlay result is already fixed, so the friend-state
            // lookup is only requested on the local mask when it is false.
            if ((dirtyFlags & 0x433L) != 0) {
                // 0x80000 requests the friend state read further down
                if (chatWeakened) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x414L) != 0) {
                if (chatWeakened) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            // For example, chatWeakened true gives INVISIBLE for the options layout, report and
            // reconnect buttons and false for the chat list weakener; false gives VISIBLE and
            // true.
            if ((dirtyFlags & 0x410L) != 0) {
                chatWeakenedInverse = !chatWeakened;
                // read chatWeakened ? INVISIBLE : VISIBLE
                chatWeakenedVisibility = chatWeakened ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
            } else {
                chatWeakenedInverse = false;
                // 0 is the value of View.VISIBLE, so the neutral default matches the visible
                // state.
                chatWeakenedVisibility = 0;
            }
        } else {
            chatWeakenedInverse = false;
            chatWeakenedVisibility = 0;
        }

        boolean peerBlindInverse;
        Drawable friendStateIcon;
        String viewModelPeerProfileSimpleName;
        boolean meBlindInverse;
        String viewModelPeerProfileAge;
        Location viewModelPeerProfileLocation;
        FriendState friendState;
        // 0x7e3 unites every group that reads the view model: 0x702 profile and skip, 0x442
        // peerBlind, 0x423 friend state and 0x482 meBlind.
        if ((dirtyFlags & 0x7e3L) != 0) {
            if ((dirtyFlags & 0x702L) != 0) {
                // With a null view model the skip flag stays false and the profile null, so the
                // overlay, name, age and location below all come out empty.
                if (viewModel != null) {
                    viewModelSkipButtonVisible = viewModel.getSkipButtonVisible();
                    viewModelPeerProfile = viewModel.getPeerProfile();
                }
                if ((dirtyFlags & 0x602L) != 0) {
                    if (viewModelSkipButtonVisible) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                if ((dirtyFlags & 0x602L) != 0) {
                    // The question-mark overlay is set on the peer image exactly when the skip
                    // button is visible; null otherwise clears it.
                    peerProfileOverlay = viewModelSkipButtonVisible ? getDrawableFromResource(this.peerProfileImage, R.drawable.ic_questionmark_l) : null;
                }
                if ((dirtyFlags & 0x502L) != 0) {
                    Integer viewModelPeerProfileAgeValue;
                    if (viewModelPeerProfile != null) {
                        viewModelPeerProfileAgeValue = viewModelPeerProfile.getAge();
                        viewModelPeerProfileSimpleName = viewModelPeerProfile.getSimpleName();
                        viewModelPeerProfileLocation = viewModelPeerProfile.getLocation();
                    } else {
                        viewModelPeerProfileLocation = null;
                        viewModelPeerProfileSimpleName = null;
                        viewModelPeerProfileAgeValue = null;
                    }
                    // The age text is formatted through the string resource even when the profile
                    // is null, in which case the format argument is null.
                    viewModelPeerProfileAge = this.peerAgeText.getResources().getString(R.string.match_chat_peer_age, viewModelPeerProfileAgeValue);
                } else {
                    viewModelPeerProfileSimpleName = null;
                    viewModelPeerProfileAge = null;
                    viewModelPeerProfileLocation = null;
                }
            } else {
                viewModelPeerProfile = null;
                peerProfileOverlay = null;
                viewModelPeerProfileSimpleName = null;
                viewModelPeerProfileAge = null;
                viewModelPeerProfileLocation = null;
            }
            if ((dirtyFlags & 0x442L) != 0) {
                // read viewModel != null ? !viewModel.peerBlind : true
                peerBlindInverse = viewModel != null ? !viewModel.getPeerBlind() : true;
            } else {
                peerBlindInverse = false;
            }
            // Each run of this group fetches the match instance from the view model and registers
            // it under local id 0, so a replaced instance takes over the slot and its changes
            // reach onChangeState.
            if ((dirtyFlags & 0x423L) != 0) {
                if (viewModel != null) {
                    matchState = viewModel.getMatchInstance();
                } else {
                    matchState = null;
                }
                updateRegistration(0, matchState);
                if (matchState != null) {
                    // The icon is null when any link of view model, match state or friend state is
                    // null, and that null is written to stateIcon.
                    friendState = matchState.getFriendState();
                } else {
                    friendState = null;
                }
                if (friendState != null) {
                    friendStateIcon = friendState.getIcon();
                } else {
                    friendStateIcon = null;
                }
            } else {
                friendState = null;
                friendStateIcon = null;
            }
            if ((dirtyFlags & 0x482L) != 0) {
                // read viewModel != null ? !viewModel.meBlind : true
                meBlindInverse = viewModel != null ? !viewModel.getMeBlind() : true;
            } else {
                meBlindInverse = false;
            }
        } else {
            viewModelPeerProfileAge = null;
            viewModelPeerProfileLocation = null;
            peerBlindInverse = false;
            friendState = null;
            peerProfileOverlay = null;
            viewModelSkipButtonVisible = false;
            meBlindInverse = false;
            friendStateIcon = null;
            viewModelPeerProfile = null;
            viewModelPeerProfileSimpleName = null;
        }

        boolean friendStateNotIncoming;
        // Reads the match state again because the earlier friend-state block only runs under
        // 0x423, while this block can be reached by a chatWeakened change alone through the 0x433
        // test; a null friend state counts as not incoming.
        if ((dirtyFlags & 0x80000L) != 0) {
            if (viewModel != null) {
                matchState = viewModel.getMatchInstance();
            }
            updateRegistration(0, matchState);
            if (matchState != null) {
                friendState = matchState.getFriendState();
            }
            friendStateNotIncoming = friendState != null ? !friendState.isIncoming() : true;
        } else {
            friendStateNotIncoming = false;
        }
        // read chatWeakened ? true : !friendState.incoming
        boolean peerBlindOverlayGone = (dirtyFlags & 0x433L) != 0 ? chatWeakened ? true : friendStateNotIncoming : false;

        int matchingVisibility;
        // chatWeakened forces the local matching copy to true, so the match hint and match button
        // get INVISIBLE whenever chat is weakened and 0 (VISIBLE) only when both flags are false;
        // the matching field itself is not changed.
        if ((dirtyFlags & 0x414L) != 0) {
            if (chatWeakened) {
                matching = true;
            }
            if ((dirtyFlags & 0x414L) != 0) {
                if (matching) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            // read (chatWeakened || matching) ? INVISIBLE : VISIBLE
            if (matching) {
                matchingVisibility = android.view.View.INVISIBLE;
            } else {
                matchingVisibility = 0;
            }
        } else {
            matchingVisibility = 0;
        }

        // Write phase: each view update is guarded by the same mask that guarded the computation
        // of its value, so skipped groups never receive the fallback values.
        if ((dirtyFlags & 0x423L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.stateIcon, friendStateIcon);
        }
        if ((dirtyFlags & 0x433L) != 0) {
            ViewUtils.setGone(this.peerBlindOverlay, peerBlindOverlayGone);
        }
        if ((dirtyFlags & 0x404L) != 0) {
            // The three searching views all receive the inverse of matching.
            ViewUtils.setGone(this.searchingProgress, matchingInverse);
            ViewUtils.setGone(this.searchingText, matchingInverse);
            ViewUtils.setGone(this.searchingSubtext, matchingInverse);
        }
        if ((dirtyFlags & 0x502L) != 0) {
            // The same peer profile goes to the location, age and name texts, myProfileImage and
            // the chat list; myProfileImage receives a null Boolean while peerProfileImage below
            // receives the skip flag.
            ViewUtils.setLocationAge(this.peerLocationText, viewModelPeerProfileLocation, 0);
            ViewUtils.setTextOrEmpty(this.peerAgeText, viewModelPeerProfileAge);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.peerNameText, viewModelPeerProfileSimpleName);
            UserProfileImageView.setProfile(this.myProfileImage, viewModelPeerProfile, (java.lang.Boolean)null);
            TextChatListView.setPeerProfile(this.chatMessageList, viewModelPeerProfile);
        }
        if ((dirtyFlags & 0x408L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.volumeButton, muteDrawable);
        }
        if ((dirtyFlags & 0x442L) != 0) {
            // With a null view model peerBlindInverse is true, and that true goes to all three of
            // these views.
            ViewUtils.setGone(this.peerAnimatedAvatar, peerBlindInverse);
            ViewUtils.setGone(this.waitingText, peerBlindInverse);
            ViewUtils.setGone(this.cancelButton, peerBlindInverse);
        }
        if ((dirtyFlags & 0x414L) != 0) {
            this.matchHintText.setVisibility(matchingVisibility);
            this.matchButton.setVisibility(matchingVisibility);
        }
        if ((dirtyFlags & 0x482L) != 0) {
            // With a null view model meBlindInverse is true, and that true goes to both views.
            ViewUtils.setGone(this.friendStateText, meBlindInverse);
            ViewUtils.setGone(this.profileBackground, meBlindInverse);
        }
        if ((dirtyFlags & 0x410L) != 0) {
            this.optionsLayout.setVisibility(chatWeakenedVisibility);
            this.reportButton.setVisibility(chatWeakenedVisibility);
            this.reconnectButton.setVisibility(chatWeakenedVisibility);
            TextChatListView.setWeakenerEnabled(this.chatMessageList, chatWeakenedInverse);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            UserProfileImageView.setOverlay(this.peerProfileImage, peerProfileOverlay);
        }
        if ((dirtyFlags & 0x702L) != 0) {
            // 0x702 includes both 0x100 and 0x200, so a change to either the profile or the skip
            // state sends both values again.
            UserProfileImageView.setProfile(this.peerProfileImage, viewModelPeerProfile, java.lang.Boolean.valueOf(viewModelSkipButtonVisible));
        }
    }
    public boolean getMatching() {
        return matching;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getChatWeakened() {
        return chatWeakened;
    }

    public MatchViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false so the caller can tell the variable does not belong to this
        // layout; known ids route to the matching setter.
        if (variableId == 22) {
            setMatching((Boolean) variable);
            return true;
        }
        if (variableId == 5) {
            setMuted((Boolean) variable);
            return true;
        }
        if (variableId == 23) {
            setChatWeakened((Boolean) variable);
            return true;
        }
        if (variableId == 53) {
            setViewModel((MatchViewModel) variable);
            return true;
        }
        return false;
    }


    public static FragmentChatMatchBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root carrying this exact layout tag is accepted; any other root throws instead of
        // having its views cast by the wrong slot layout.
        if (!"layout/fragment_chat_match_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentChatMatchBinding(bindingComponent, view);
    }
}
