/*
 * Binds the onboarding playing screen, keeping the volume button background, the peer country text
 * and the age text in step with a muted flag and an observed MatchViewModel. Setters and the view
 * model's property callbacks record changes as dirtyFlags bits and request a rebind.
 * executeBindings later takes and clears the bits and writes only the views whose masks match. The
 * other views, including the video player and the action buttons, are only exposed as fields.
 * Instances come from bind, which checks the root's layout tag first.
 */
package com.torsano.databinding;

import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramezo.api.dto.Location;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.torsano.android.R;
import com.torsano.model.UserProfileInfo;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.util.ViewUtils;

/**
 * Bits of dirtyFlags: 1 view model replaced or its property 0, 2 muted, 4 view model property 49,
 * 8 full invalidation, and 16 or 32 record which muted branch was taken; the masks used are 10
 * (8|2), 13 (8|4|1) and 8.
 */
public class ChatOnboardingPlayingBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    // Each bit marks a group of binding expressions that must be re-evaluated.
    private long dirtyFlags;
    public final ImageButton addFriendButton;
    public final ImageButton chatCloseButton;
    public final TextView countryText;
    public final ImageButton volumeButton;
    private final ConstraintLayout rootLayout;
    public final Button nextMatchButton;
    public final TextView matchAgeText;
    public final LinearLayout peerInfoLayout;
    public final TextView peerNameText;
    public final LinearLayout profileContainer;
    public final View profileDivider;
    public final ImageView profileImage;
    public final Button reportButton;
    public final Button textChatButton;
    public final SimpleExoPlayerView videoView;

    private boolean muted;
    private MatchViewModel matchViewModel;

    public ChatOnboardingPlayingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, used for the view model.
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1L;

        // 15 slots: slots 0 to 3 come from binding tags and have their tags cleared, and slots 4
        // to 14 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.addFriendButton = (ImageButton) bindings[14];
        this.chatCloseButton = (ImageButton) bindings[5];
        this.countryText = (TextView) bindings[3];
        this.countryText.setTag(null);
        this.volumeButton = (ImageButton) bindings[1];
        this.volumeButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextMatchButton = (Button) bindings[7];
        this.matchAgeText = (TextView) bindings[2];
        this.matchAgeText.setTag(null);
        this.peerInfoLayout = (LinearLayout) bindings[11];
        this.peerNameText = (TextView) bindings[12];
        this.profileContainer = (LinearLayout) bindings[9];
        this.profileDivider = (View) bindings[13];
        this.profileImage = (ImageView) bindings[10];
        this.reportButton = (Button) bindings[6];
        this.textChatButton = (Button) bindings[8];
        this.videoView = (SimpleExoPlayerView) bindings[4];

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 is in all three masks, so a full pass rewrites every bound view, including the
            // age text that only this bit triggers.
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        // 5 is the muted variable id that setVariable also uses.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMatchViewModel(MatchViewModel matchViewModel) {
        // Registering in slot 0 routes the view model's property changes to onFieldChange case 0.
        updateRegistration(0, matchViewModel);
        this.matchViewModel = matchViewModel;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        // 53 is the variable id setVariable also uses for the view model.
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onMatchViewModelChanged((MatchViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onMatchViewModelChanged(MatchViewModel matchViewModel, int fieldId) {
        // Property 0 and property 49 both reach the country text through mask 13; any other id
        // returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        } else if (fieldId == 49) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            // Takes and clears the flags under the lock, so changes arriving during the pass set
            // new bits instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        boolean muted = this.muted;
        String countryText = null;
        Location matchViewModelPeerProfileGetLocation = null;
        UserProfileInfo matchViewModelPeerProfile = null;
        com.torsano.ui.match.MatchViewModel matchViewModel = this.matchViewModel;
        Drawable volumeButtonDrawable = null;
        // Mask 10 is 8|2. Example: muted true adds bit 32 and picks btn_volumeoff_normal; muted
        // false adds bit 16 and picks btn_volume_100_normal.
        if ((10L & dirtyFlags) != 0) {
            if ((10L & dirtyFlags) != 0) {
                if (muted) {
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 16L;
                }
            }
            volumeButtonDrawable = muted ? getDrawableFromResource(this.volumeButton, R.drawable.btn_volumeoff_normal) : getDrawableFromResource(this.volumeButton, R.drawable.btn_volume_100_normal);
        }
        if ((13L & dirtyFlags) != 0) {
            // Follows getUser, then its location, then the country; a null at any step leaves the
            // country text null.
            matchViewModelPeerProfile = matchViewModel != null ? matchViewModel.getUser() : null;
            matchViewModelPeerProfileGetLocation = matchViewModelPeerProfile != null ? matchViewModelPeerProfile.getLocation() : null;
            countryText = matchViewModelPeerProfileGetLocation != null ? matchViewModelPeerProfileGetLocation.getCountry() : null;
        }
        if ((13L & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countryText, countryText);
        }
        if ((10L & dirtyFlags) != 0) {
            // The drawable is set as the button's background, not as its image.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.volumeButton, volumeButtonDrawable);
        }
        if ((8L & dirtyFlags) != 0) {
            // Runs only on a full rebind and formats the literal 21, not any value read from the
            // view model.
            com.torsano.util.ViewUtils.setTextOrEmpty(this.matchAgeText, this.matchAgeText.getResources().getString(R.string.match_chat_peer_age, 21));
        }
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Ids for slots 4 to 14, the views that carry no binding tag.
        sViewsWithIds.put(R.id.video_view, 4);
        sViewsWithIds.put(R.id.chat_close, 5);
        sViewsWithIds.put(R.id.report_btn, 6);
        sViewsWithIds.put(R.id.next_match, 7);
        sViewsWithIds.put(R.id.text_chat_button, 8);
        sViewsWithIds.put(R.id.profile_container, 9);
        sViewsWithIds.put(R.id.profile_image, 10);
        sViewsWithIds.put(R.id.peer_info, 11);
        sViewsWithIds.put(R.id.peer_name, 12);
        sViewsWithIds.put(R.id.profile_divider, 13);
        sViewsWithIds.put(R.id.addFriendBtn, 14);
    }
    public MatchViewModel getMatchViewModel() {
        return matchViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // A null Boolean for id 5 fails when unboxed; ids other than 5 and 53 return false.
        if (variableId == 5) {
            setMuted((Boolean) variable);
            return true;
        }
        if (variableId == 53) {
            setMatchViewModel((MatchViewModel) variable);
            return true;
        }
        return false;
    }


    public static ChatOnboardingPlayingBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag names the layout this class maps; a root with any other tag, or none, throws.
        if (!"layout/fragment_chat_onboarding_playing_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChatOnboardingPlayingBinding(component, view);
    }
}
