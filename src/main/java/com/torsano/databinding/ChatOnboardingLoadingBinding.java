/*
 * Binds the onboarding loading screen's views and keeps the close button's top margin and the peer
 * age text in step with a DecorationHelper and an age number. Setters and observed-property
 * callbacks only record what changed as bits in dirtyFlags and ask for a rebind. executeBindings
 * later takes and clears those bits and rewrites only the views whose masks match. A view becomes
 * usable through bind, which first checks the root's layout tag.
 */
package com.torsano.databinding;

import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DimensionUtils;
import com.torsano.util.ViewUtils;

/**
 * Bits of dirtyFlags: 1 decoration replaced or its property 0 changed, 2 match view model property
 * 0, 4 peer age, 8 decoration property 24, 16 full invalidation; executeBindings tests them
 * through masks 25 (16|8|1) and 20 (16|4).
 */
public class ChatOnboardingLoadingBinding extends android.databinding.ViewDataBinding {

    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views that carry no binding tag; it is
     * filled in the static block below.
     */
    private static final SparseIntArray sViewsWithIds;
    // Each bit marks a group of binding expressions that must be re-evaluated.
    private long dirtyFlags;
    public final TextView peerAgeText;
    public final ImageButton closeButton;
    public final TextView locationText;
    private final ConstraintLayout rootLayout;
    public final TextView nameText;
    public final ImageView peerProfileImage;
    public final ProgressBar progressBar;
    public final TextView welcomeText;

    private DecorationHelper decoration;
    private int peerAge;
    private MatchViewModel matchViewModel;

    public ChatOnboardingLoadingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observable slots, matching localFieldId 0 (decoration) and 1
        // (match view model) in onFieldChange.
        super(bindingComponent, root, 2);
        // Starts with every bit set; invalidateAll at the end overwrites it with 16, which still
        // selects both masks in executeBindings.
        this.dirtyFlags = -1L;

        // Walks the tree into 8 slots: slots 0 to 2 come from binding tags on the views, and slots
        // 3 to 7 come from the ids in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.peerAgeText = (TextView) bindings[2];
        // Views reached through a binding tag get that tag cleared once mapped; views found by id
        // keep theirs.
        this.peerAgeText.setTag(null);
        this.closeButton = (ImageButton) bindings[1];
        this.closeButton.setTag(null);
        this.locationText = (TextView) bindings[5];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (TextView) bindings[4];
        this.peerProfileImage = (ImageView) bindings[3];
        this.progressBar = (ProgressBar) bindings[7];
        this.welcomeText = (TextView) bindings[6];

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 16 is in both masks, so the next pass redoes every
            // expression whatever other bits were pending.
            this.dirtyFlags = 16L;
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
        // Registering slot 0 sends property changes on the new helper through onFieldChange case
        // 0.
        updateRegistration(0, decoration);
        this.decoration = decoration;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        // 10 is this variable's id, the same one setVariable maps to this setter.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    public void setPeerAge(int peerAge) {
        this.peerAge = peerAge;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        // 3 is the id setVariable routes to setPeerAge.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setMatchViewModel(MatchViewModel matchViewModel) {
        this.matchViewModel = matchViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was given to updateRegistration, and fieldId is the id of
        // the property that changed inside that object.
        switch (localFieldId) {
            case 0:
                return onDecorationChanged((DecorationHelper) object, fieldId);
            case 1:
                return onMatchViewModelChanged((MatchViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onDecorationChanged(DecorationHelper decoration, int fieldId) {
        // A true return reports that a rebind is needed; any property id other than 0 and 24 is
        // ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        } else if (fieldId == 24) {
            synchronized (this) {
                this.dirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onMatchViewModelChanged(MatchViewModel matchViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            // Takes and clears the flags under the lock, so changes made while views are being
            // written set fresh bits for a later pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        DecorationHelper decoration = this.decoration;
        int peerAge = this.peerAge;
        int closeButtonMarginTop = 0;
        String peerAgeTextGetResourcesGetStringAndroidStringMatchWaitingPeerAgeJavaLangStringFormatObjectPeerAge = null;
        // Example: insets with top 40 give closeButtonMarginTop = 40 +
        // DimensionUtils.dpToPxInt(1); a null helper or null insets fall back to 0 plus that
        // one-dp value.
        if ((25L & dirtyFlags) != 0) {
            Rect decorationgetInsets2 = decoration != null ? decoration.getInsets() : null;
            Integer decorationgetInsets2TopcloseButtonMarginTop = decorationgetInsets2 != null ? decorationgetInsets2.top : closeButtonMarginTop;
            closeButtonMarginTop = decorationgetInsets2TopcloseButtonMarginTop + DimensionUtils.dpToPxInt(1);
        }
        if ((20L & dirtyFlags) != 0) {
            // Formats peerAge into the match_waiting_peer_age string; this runs on a peer age
            // change or a full rebind.
            peerAgeTextGetResourcesGetStringAndroidStringMatchWaitingPeerAgeJavaLangStringFormatObjectPeerAge = this.peerAgeText.getResources().getString(R.string.match_waiting_peer_age, peerAge);
        }
        if ((20L & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.peerAgeText, peerAgeTextGetResourcesGetStringAndroidStringMatchWaitingPeerAgeJavaLangStringFormatObjectPeerAge);
        }
        if ((25L & dirtyFlags) != 0) {
            // Only the top margin is passed; the second argument is null.
            ViewUtils.setMargins(this.closeButton, Integer.valueOf(closeButtonMarginTop), (Integer) null);
        }
    }

    static {
        // Slots 3 to 7 are the views located by id rather than by binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.peer_profile_image, 3);
        sViewsWithIds.put(R.id.name, 4);
        sViewsWithIds.put(R.id.location, 5);
        sViewsWithIds.put(R.id.welcome, 6);
        sViewsWithIds.put(R.id.progress, 7);
    }
    public DecorationHelper getDecoration() {
        return decoration;
    }

    public int getPeerAge() {
        return peerAge;
    }

    public MatchViewModel getMatchViewModel() {
        return matchViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids other than 10 and 3 return false; a null or non-Integer value for id 3 fails at the
        // cast or unboxing.
        if (variableId == 10) {
            setDecoration((DecorationHelper) variable);
            return true;
        }
        if (variableId == 3) {
            setPeerAge((Integer) variable);
            return true;
        }
        return false;
    }


    public static ChatOnboardingLoadingBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The tag names the layout this class maps; any other root, including one with no tag,
        // throws.
        if (!"layout/fragment_chat_onboarding_loading_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChatOnboardingLoadingBinding(component, view);
    }
}
