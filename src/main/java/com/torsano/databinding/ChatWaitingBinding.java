/*
 * Binds the chat waiting screen. It turns a DecorationHelper and an observed MatchViewModel into
 * the back button margin, the peer's name, age and location, the user's finding-match text, state
 * images, the profile picture and its overlay, the assessment text and avatar, the waiting
 * progress, and the visibility flags of several views. Both inputs are registered as observables,
 * and each view model property that can change has its own dirtyFlags bit. executeBindings reads
 * the view model only for groups whose bits are set, derives values such as notWaiting and
 * connecting, and then writes each group of views under its own mask.
 */
package com.torsano.databinding;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.dramezo.api.dto.Location;
import com.dramezo.api.event.broker.MatchInfoEvent;
import com.dramezo.api.event.broker.PeerProfile;
import com.torsano.ChatState;
import com.torsano.android.R;
import com.torsano.model.UserProfileInfo;
import com.torsano.ui.LoadingDrawableProvider;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DimensionUtils;
import com.torsano.util.ViewUtils;
import com.torsano.widget.AnimatingDraweeView;
import com.torsano.widget.UserProfileImageView;

/**
 * Bits of dirtyFlags: 1 decoration replaced or its property 0, 2 view model replaced or its
 * property 0, 4 decoration property 24, and 1024 full invalidation. View model properties 47, 49,
 * 38, 37, 9, 55 and 4 use bits 8, 16, 32, 64, 128, 256 and 512, and bits 2048 to 65536 are set
 * inside executeBindings to record branch choices.
 */
public class ChatWaitingBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    // Each bit marks a group of binding expressions that must be re-evaluated.
    private long dirtyFlags;
    public final TextView waitingPeerAgeText;
    public final ImageButton assessBadButton;
    public final TextView assessBadText;
    public final TextView assessDescText;
    public final ImageButton assessGoodButton;
    public final TextView assessGoodText;
    public final ConstraintLayout emphasizeLayout;
    public final View assessPopupBackground;
    public final TextView assessResultText;
    public final ImageButton backButton;
    public final TextView emphasizeAcceptText;
    public final View emphasizeAcceptTip;
    public final TextView findingMatchText;
    public final TextView peerLocationText;
    public final TextView peerNameText;
    public final UserProfileImageView profileImage;
    public final Space profileImageTopPlaceholder;
    public final ProgressBar progressBar;
    public final Button skipButton;
    public final AnimatingDraweeView animatedProfileImage;
    private final ConstraintLayout rootLayout;
    private final View overlayView;
    private final TextView ageText;
    private final UserProfileImageView peerAvatarImage;

    private DecorationHelper decoration;
    private MatchViewModel matchViewModel;

    public ChatWaitingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the decoration and 1 for the view model.
        super(bindingComponent, root, 2);
        this.dirtyFlags = -1L;

        // 24 slots: slots 0 to 14 come from binding tags and have their tags cleared below, and
        // slots 15 to 23 are found through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        this.waitingPeerAgeText = (TextView) bindings[6];
        this.waitingPeerAgeText.setTag(null);
        this.assessBadButton = (ImageButton) bindings[19];
        this.assessBadText = (TextView) bindings[20];
        this.assessDescText = (TextView) bindings[13];
        this.assessDescText.setTag(null);
        this.assessGoodButton = (ImageButton) bindings[21];
        this.assessGoodText = (TextView) bindings[22];
        this.emphasizeLayout = (ConstraintLayout) bindings[12];
        this.emphasizeLayout.setTag(null);
        this.assessPopupBackground = (View) bindings[17];
        this.assessResultText = (TextView) bindings[18];
        this.backButton = (ImageButton) bindings[1];
        this.backButton.setTag(null);
        this.emphasizeAcceptText = (TextView) bindings[15];
        this.emphasizeAcceptTip = (View) bindings[16];
        this.findingMatchText = (TextView) bindings[3];
        this.findingMatchText.setTag(null);
        this.peerLocationText = (TextView) bindings[7];
        this.peerLocationText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.overlayView = (View) bindings[10];
        this.overlayView.setTag(null);
        this.ageText = (TextView) bindings[11];
        this.ageText.setTag(null);
        this.peerAvatarImage = (UserProfileImageView) bindings[14];
        this.peerAvatarImage.setTag(null);
        this.peerNameText = (TextView) bindings[5];
        this.peerNameText.setTag(null);
        this.profileImage = (UserProfileImageView) bindings[4];
        this.profileImage.setTag(null);
        this.profileImageTopPlaceholder = (Space) bindings[23];
        this.progressBar = (ProgressBar) bindings[9];
        this.progressBar.setTag(null);
        this.skipButton = (Button) bindings[8];
        this.skipButton.setTag(null);
        this.animatedProfileImage = (AnimatingDraweeView) bindings[2];
        this.animatedProfileImage.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1024 is in every mask except 40960, whose bits are set inside the pass itself, so
            // the next pass rewrites all bound views, including the overlay background that
            // nothing else triggers.
            this.dirtyFlags = 1024L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void setDecoration(DecorationHelper decoration) {
        // Slot 0 must match case 0 in onFieldChange, which casts the changed object to
        // DecorationHelper.
        updateRegistration(0, decoration);
        this.decoration = decoration;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    public void setMatchViewModel(MatchViewModel matchViewModel) {
        // Slot 1 must match case 1 in onFieldChange, or the view model's changes would be cast and
        // handled as a decoration.
        updateRegistration(1, matchViewModel);
        this.matchViewModel = matchViewModel;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onDecorationChanged((DecorationHelper) object, fieldId);
            case 1:
                return onMatchViewModelChanged((MatchViewModel) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Bits 1 and 4 are read only by mask 1029 apart from full passes, so a decoration change just
     * recomputes the back button margin.
     */
    private boolean onDecorationChanged(DecorationHelper decoration, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        } else if (fieldId == 24) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onMatchViewModelChanged(MatchViewModel matchViewModel, int fieldId) {
        // Each property id sets one bit, and the masks in executeBindings decide which views that
        // bit reaches. For example, property 55 sets 256, which only masks 1282 and 2042 contain,
        // so only the progress bar is rewritten.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        } else if (fieldId == 47) {
            synchronized (this) {
                this.dirtyFlags |= 8L;
            }
            return true;
        } else if (fieldId == 49) {
            synchronized (this) {
                this.dirtyFlags |= 16L;
            }
            return true;
        } else if (fieldId == 38) {
            synchronized (this) {
                this.dirtyFlags |= 32L;
            }
            return true;
        } else if (fieldId == 37) {
            synchronized (this) {
                this.dirtyFlags |= 64L;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                this.dirtyFlags |= 128L;
            }
            return true;
        } else if (fieldId == 55) {
            synchronized (this) {
                this.dirtyFlags |= 256L;
            }
            return true;
        } else if (fieldId == 4) {
            synchronized (this) {
                this.dirtyFlags |= 512L;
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
            // new bits for a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        float matchViewModelProgress = 0.0F;
        boolean profileHidden = false;
        DecorationHelper decoration = this.decoration;
        boolean notWaiting = false;
        int defaultMarginTop = 0;
        Drawable profileOverlay = null;
        int backButtonMarginTop = 0;
        boolean waiting = false;
        int stateImageRes = 0;
        PeerProfile peerProfile = null;
        MatchViewModel matchViewModel = this.matchViewModel;
        // Mask 1029 is 1024|4|1: the helper itself, its property 24, or a full pass. Example:
        // insets with top 60 give 60 + DimensionUtils.dpToPxInt(1); with no helper or no insets
        // the base is 0.
        if ((1029L & dirtyFlags) != 0) {
            Rect insets;
            if (decoration != null) {
                insets = decoration.getInsets();
            } else {
                insets = null;
            }
            backButtonMarginTop = (insets != null ? insets.top : defaultMarginTop) + DimensionUtils.dpToPxInt(1);
        }
        String waitingPeerAge;
        String peerName;
        Location peerLocation;
        String assessDesc;
        boolean notConnecting;
        boolean connecting;
        PeerProfile assessedPeerProfile;
        String findingMatch;
        // Mask 2042 joins bit 2, bits 8 to 512 and 1024, which covers everything that reads the
        // view model. When none is set, the else branch only gives the locals definite values for
        // the compiler, because every write below that uses them is gated by a mask inside 2042.
        if ((2042L & dirtyFlags) != 0) {
            // Mask 1282 is 1024|256|2; with no view model the progress stays 0.
            if ((1282L & dirtyFlags) != 0 && matchViewModel != null) {
                matchViewModelProgress = matchViewModel.getWaitingProgress();
            }
            // Mask 1162 is 1024|128|8|2 and covers both the state (bit 8) and connecting (bit
            // 128), because the combined flags hideAgeText and hideProgress need both.
            if ((1162L & dirtyFlags) != 0) {
                ChatState chatState;
                if (matchViewModel != null) {
                    chatState = matchViewModel.getState();
                } else {
                    chatState = null;
                }
                // A null state, including the case with no view model, counts as not waiting.
                if (chatState != ChatState.WAITING) {
                    notWaiting = true;
                } else {
                    notWaiting = false;
                }
                if ((1162L & dirtyFlags) != 0) {
                    // Bits 16384 and 65536, or 8192 and 32768, record the branch; 8192 and 32768
                    // later trigger the connecting lookup under mask 40960.
                    if (notWaiting) {
                        dirtyFlags = dirtyFlags | 16384L | 65536L;
                    } else {
                        dirtyFlags = dirtyFlags | 8192L | 32768L;
                    }
                }
                // Mask 1034 is 1024|8|2. Only a state change touches waiting and the state image;
                // stateImageRes stays 0 (no image) when the state is null.
                if ((1034L & dirtyFlags) != 0) {
                    if (chatState == ChatState.WAITING) {
                        waiting = true;
                    } else {
                        waiting = false;
                    }
                    if (chatState != null) {
                        stateImageRes = chatState.getImageRes();
                    }
                }
            }
            // Mask 1122 is 1024|64|32|2: the blur flag (bit 32) and the peer profile (bit 64) are
            // read together because setProfile below takes both.
            if ((1122L & dirtyFlags) != 0) {
                if (matchViewModel != null) {
                    profileHidden = matchViewModel.getProfileImageBlurred();
                    peerProfile = matchViewModel.getPeerProfile();
                }
                if ((1058L & dirtyFlags) != 0) {
                    // Bit 4096 or 2048 records whether the profile is hidden.
                    if (profileHidden) {
                        dirtyFlags |= 4096L;
                    } else {
                        dirtyFlags |= 2048L;
                    }
                }
                if ((1058L & dirtyFlags) != 0) {
                    // Mask 1058 is 1024|32|2. Example: a blurred profile gets the
                    // ic_questionmark_s overlay; otherwise the overlay is null.
                    profileOverlay = profileHidden ? getDrawableFromResource(this.profileImage, R.drawable.ic_questionmark_s) : null;
                }
                // Mask 1090 is 1024|64|2, the peer profile alone. With no peer profile, the name
                // and location are null and the age passed to the format string is a null Integer.
                if ((1090L & dirtyFlags) != 0) {
                    Integer peerAge;
                    if (peerProfile != null) {
                        peerAge = peerProfile.getAge();
                        peerName = peerProfile.getSimpleName();
                        peerLocation = peerProfile.getLocation();
                    } else {
                        peerLocation = null;
                        peerName = null;
                        peerAge = null;
                    }
                    waitingPeerAge = this.waitingPeerAgeText.getResources().getString(R.string.match_waiting_peer_age, peerAge);
                } else {
                    waitingPeerAge = null;
                    peerName = null;
                    peerLocation = null;
                }
            } else {
                peerProfile = null;
                waitingPeerAge = null;
                profileOverlay = null;
                peerName = null;
                peerLocation = null;
            }
            // Mask 1154 is 1024|128|2; notConnecting is kept as the inverse so the overlay write
            // below can take it directly.
            if ((1154L & dirtyFlags) != 0) {
                if (matchViewModel != null) {
                    connecting = matchViewModel.getConnecting();
                } else {
                    connecting = false;
                }
                notConnecting = !connecting;
            } else {
                notConnecting = false;
                connecting = false;
            }
            // Mask 1042 is 1024|16|2, so property 49 feeds the user's simple name into the
            // finding_match string.
            if ((1042L & dirtyFlags) != 0) {
                UserProfileInfo userInfo;
                if (matchViewModel != null) {
                    userInfo = matchViewModel.getUser();
                } else {
                    userInfo = null;
                }
                String displayName = userInfo != null ? userInfo.getSimpleName() : null;
                findingMatch = this.findingMatchText.getResources().getString(R.string.finding_match, displayName);
            } else {
                findingMatch = null;
            }
            // Mask 1538 is 1024|512|2: property 4 gives the assess target, whose peer profile
            // supplies both the name in the description and the avatar.
            if ((1538L & dirtyFlags) != 0) {
                MatchInfoEvent matchInfo;
                if (matchViewModel != null) {
                    matchInfo = matchViewModel.getAssessTarget();
                } else {
                    matchInfo = null;
                }
                if (matchInfo != null) {
                    assessedPeerProfile = matchInfo.getPeerProfile();
                } else {
                    assessedPeerProfile = null;
                }
                String assessedPeerName = assessedPeerProfile != null ? assessedPeerProfile.getSimpleName() : null;
                assessDesc = this.assessDescText.getResources().getString(R.string.match_assess_desc, assessedPeerName);
            } else {
                assessDesc = null;
                assessedPeerProfile = null;
            }
        } else {
            peerProfile = null;
            findingMatch = null;
            stateImageRes = 0;
            connecting = false;
            waitingPeerAge = null;
            waiting = false;
            peerLocation = null;
            assessDesc = null;
            profileOverlay = null;
            peerName = null;
            assessedPeerProfile = null;
            notConnecting = false;
            notWaiting = false;
            profileHidden = false;
            matchViewModelProgress = 0.0F;
        }
        // Mask 40960 is 32768|8192, which is set only when the state is WAITING. When only the
        // state changed (bit 8), the block under mask 1154 skipped connecting, so it is fetched
        // here; it keeps its prior value when there is no view model.
        if ((40960L & dirtyFlags) != 0) {
            if (matchViewModel != null) {
                connecting = matchViewModel.getConnecting();
            }
            // Only bit 8192 recomputes notConnecting, which hideAgeText needs in the waiting case.
            if ((8192L & dirtyFlags) != 0) {
                notConnecting = !connecting;
            }
        }
        boolean hideAgeText;
        boolean hideProgress;
        // Worked cases: not waiting makes both flags true; waiting and connecting gives
        // hideAgeText false and hideProgress true; waiting and not connecting gives the reverse.
        if ((1162L & dirtyFlags) != 0) {
            hideAgeText = notWaiting ? true : notConnecting;
            hideProgress = notWaiting ? true : connecting;
        } else {
            hideProgress = false;
            hideAgeText = false;
        }
        // Peer text group under mask 1090; the location goes through ViewUtils.setLocationAge with
        // 0 as its third argument.
        if ((1090L & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.waitingPeerAgeText, waitingPeerAge);
            ViewUtils.setLocationAge(this.peerLocationText, peerLocation, 0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.peerNameText, peerName);
        }
        // State group under mask 1034: four views get notWaiting, emphasizeLayout gets waiting,
        // and findingMatchText and animatedProfileImage both receive stateImageRes.
        if ((1034L & dirtyFlags) != 0) {
            ViewUtils.setGone(this.waitingPeerAgeText, notWaiting);
            ViewUtils.setGoneIfTrue(this.emphasizeLayout, waiting);
            ViewUtils.setImageRes(this.findingMatchText, stateImageRes);
            ViewUtils.setGone(this.peerLocationText, notWaiting);
            ViewUtils.setGone(this.peerNameText, notWaiting);
            ViewUtils.setGone(this.profileImage, notWaiting);
            ViewUtils.setImageRes(this.animatedProfileImage, stateImageRes);
        }
        if ((1538L & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.assessDescText, assessDesc);
            // Passes null as the third argument, whereas profileImage below gets profileHidden.
            UserProfileImageView.setProfile(this.peerAvatarImage, assessedPeerProfile, (Boolean) null);
        }
        if ((1029L & dirtyFlags) != 0) {
            ViewUtils.setMargins(this.backButton, Integer.valueOf(backButtonMarginTop), (Integer) null);
        }
        if ((1042L & dirtyFlags) != 0) {
            ViewUtils.setTextOrEmpty(this.findingMatchText, findingMatch);
        }
        if ((1024L & dirtyFlags) != 0) {
            // Only a full rebind sets this background; no observed property changes it.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.overlayView, LoadingDrawableProvider.getLoadingDrawable());
        }
        if ((1154L & dirtyFlags) != 0) {
            // The overlay's flag follows notConnecting alone, under mask 1154.
            ViewUtils.setGone(this.overlayView, notConnecting);
        }
        if ((1162L & dirtyFlags) != 0) {
            // skipButton goes through setInvisible with the same flag as the progress bar.
            ViewUtils.setGone(this.ageText, hideAgeText);
            ViewUtils.setGone(this.progressBar, hideProgress);
            ViewUtils.setInvisible(this.skipButton, hideProgress);
        }
        if ((1058L & dirtyFlags) != 0) {
            UserProfileImageView.setOverlay(this.profileImage, profileOverlay);
        }
        if ((1122L & dirtyFlags) != 0) {
            UserProfileImageView.setProfile(this.profileImage, peerProfile, Boolean.valueOf(profileHidden));
        }
        if ((1282L & dirtyFlags) != 0) {
            // The fraction comes from getWaitingProgress and is 0 when there is no view model.
            ViewUtils.setProgressFraction(this.progressBar, matchViewModelProgress);
        }
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Ids for slots 15 to 23, the views without binding tags.
        sViewsWithIds.put(R.id.emphasize_accept, 15);
        sViewsWithIds.put(R.id.emphasize_accept_tip, 16);
        sViewsWithIds.put(R.id.assess_popup_background, 17);
        sViewsWithIds.put(R.id.assess_result, 18);
        sViewsWithIds.put(R.id.assess_bad_image, 19);
        sViewsWithIds.put(R.id.assess_bad_text, 20);
        sViewsWithIds.put(R.id.assess_good_image, 21);
        sViewsWithIds.put(R.id.assess_good_text, 22);
        sViewsWithIds.put(R.id.profile_image_top_placeholder, 23);
    }
    public DecorationHelper getDecoration() {
        return decoration;
    }

    public MatchViewModel getMatchViewModel() {
        return matchViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids other than 10 and 53 return false; a value of the wrong type fails at the cast.
        if (variableId == 10) {
            setDecoration((DecorationHelper) variable);
            return true;
        }
        if (variableId == 53) {
            setMatchViewModel((MatchViewModel) variable);
            return true;
        }
        return false;
    }


    public static ChatWaitingBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag names the layout this class maps; a root with any other tag, or none, throws.
        if (!"layout/fragment_chat_waiting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChatWaitingBinding(component, view);
    }
}
