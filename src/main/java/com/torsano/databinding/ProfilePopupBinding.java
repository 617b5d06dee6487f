/*
 * Binds the profile popup layout to three inputs: a ProfilePopupContext that supplies name, age,
 * location, counts and per-button visibilities; a DecorationHelper whose inset top feeds the
 * action button's margin through ViewUtils.setMargins; and an expanded flag whose negation is
 * passed to setGone for the status text and divider. Each setter records a bit in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits under the lock and
 * refreshes only the views whose inputs changed. The DecorationHelper is also observed, so a
 * change it reports sets bits through onFieldChange without any setter call. The constructor marks
 * everything dirty so the first pass fills every bound view.
 */
package com.torsano.databinding;

import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import com.dramezo.api.dto.Location;
import com.torsano.android.R;
import com.torsano.ui.friend.ProfilePopupActivity.ProfilePopupContext;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DimensionUtils;
import com.torsano.util.ViewUtils;
import com.torsano.widget.CheckableImageView;
import com.torsano.widget.UserProfileImageView;

public class ProfilePopupBinding extends android.databinding.ViewDataBinding {

    private static final IncludedLayouts sIncludes =
            null;
    /**
     * Views with these ids carry no binding tag, so mapBindings finds them by id and stores them
     * at slots 16 to 19 of the bindings array; slots 0 to 15 come from binding tags in the layout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.shadow, 16);
        sViewsWithIds.put(R.id.guideline, 17);
        sViewsWithIds.put(R.id.button_placeholder_start, 18);
        sViewsWithIds.put(R.id.button_placeholder_end, 19);
    }
    // views
    public final Space buttonPlaceholderEnd;
    public final Space buttonPlaceholderStart;
    public final ImageButton actionButton;
    public final CheckableImageView favoriteButton;
    public final TextView countText;
    public final Space guideline;
    public final TextView locationText;
    private final ConstraintLayout rootLayout;
    private final TextView nameText;
    private final TextView ageText;
    private final TextView genderText;
    private final TextView statusText;
    public final Button secondaryButton;
    public final ImageButton closeButton;
    public final TextView titleText;
    public final UserProfileImageView profileImage;
    public final View divider;
    public final View shadowView;
    public final Button leftButton;
    public final Button rightButton;
    // variables
    private DecorationHelper mDecoration;
    private ProfilePopupContext mProfileContext;
    private boolean mExpanded;
    /**
     * Bit meanings: 0x1 is decoration replaced, 0x2 is profile context set, 0x4 is expanded set,
     * 0x8 is decoration property 24 changed, and 0x10 is full invalidation.
     */
    private long mDirtyFlags = -1L;

    public ProfilePopupBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument is the number of observable fields this binding can register;
        // setDecoration uses slot 0.
        super(bindingComponent, root, 1);
        // Walks the view tree once and returns 20 slots; each cast below must match the view type
        // at that slot in the layout, or it throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.buttonPlaceholderEnd = (Space) bindings[19];
        this.buttonPlaceholderStart = (Space) bindings[18];
        this.actionButton = (ImageButton) bindings[4];
        // Clearing the binding tag frees the view's tag for other use; views found only by id
        // (slots 16 to 19) skip this step.
        this.actionButton.setTag(null);
        this.favoriteButton = (CheckableImageView) bindings[6];
        this.favoriteButton.setTag(null);
        this.countText = (TextView) bindings[9];
        this.countText.setTag(null);
        this.guideline = (Space) bindings[17];
        this.locationText = (TextView) bindings[8];
        this.locationText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (TextView) bindings[11];
        this.nameText.setTag(null);
        this.ageText = (TextView) bindings[13];
        this.ageText.setTag(null);
        this.genderText = (TextView) bindings[15];
        this.genderText.setTag(null);
        this.statusText = (TextView) bindings[3];
        this.statusText.setTag(null);
        this.secondaryButton = (Button) bindings[10];
        this.secondaryButton.setTag(null);
        this.closeButton = (ImageButton) bindings[5];
        this.closeButton.setTag(null);
        this.titleText = (TextView) bindings[7];
        this.titleText.setTag(null);
        this.profileImage = (UserProfileImageView) bindings[1];
        this.profileImage.setTag(null);
        this.divider = (View) bindings[2];
        this.divider.setTag(null);
        this.shadowView = (View) bindings[16];
        this.leftButton = (Button) bindings[14];
        this.leftButton.setTag(null);
        this.rightButton = (Button) bindings[12];
        this.rightButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any call, even with the same object, sets bit 0x2, and the next pass reads every value from
     * the context again; 39 is the same id setVariable routes here.
     */
    public void setProfileContext(ProfilePopupContext ProfileContext) {
        this.mProfileContext = ProfileContext;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }
    /**
     * Registering in local field slot 0 makes the binding listen to this object and drops the
     * listener on any previous decoration; its change events arrive in onFieldChange with
     * localFieldId 0.
     */
    public void setDecoration(DecorationHelper Decoration) {
        updateRegistration(0, Decoration);
        this.mDecoration = Decoration;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    /**
     * Bit 0x4 feeds only the status text, divider and profile image blocks.
     */
    public void setExpanded(boolean Expanded) {
        this.mExpanded = Expanded;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return handleDecorationChange((DecorationHelper) object, fieldId);
        }
        return false;
    }
    private boolean handleDecorationChange(DecorationHelper Decoration, int fieldId) {
        // Field id 0 means the whole object changed and is treated like a new decoration (0x1),
        // while property 24 sets 0x8. Both bits are in mask 0x19, so either one reruns the margin
        // update; any other property is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step, so a setter called during this pass sets
        // fresh bits for a later pass and is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProfilePopupContext profileContext = mProfileContext;
        DecorationHelper decoration = mDecoration;
        boolean currentExpanded = mExpanded;
        String profileNameString = null;
        long profileGoodCountLong = 0;
        int dpToPx3 = 0;
        boolean notExpanded = false;
        boolean profileInfoHiddenBoolean = false;
        boolean profileHasFavoriteBoolean = false;
        Location profileLocationLocation = null;
        int profileInfoHiddenViewGONEViewVISIBLEInt = 0;
        int profileAgeInt = 0;
        int profileLeftButtonVisibilityInt = 0;
        int profileFavoriteButtonVisibilityInt = 0;
        int profileSecondaryButtonVisibilityInt = 0;
        int profileRightButtonVisibilityInt = 0;
        int profileCloseButtonVisibilityInt = 0;
        Rect decorationInsets2 = null;

        // 0x16 covers context, expanded and invalidation; the inner tests split that work so that
        // a change to expanded alone skips every context getter.
        if ((dirtyFlags & 0x16L) != 0) {
            if((dirtyFlags & 0x12L) != 0) {
                // With a null context every visibility stays 0, which equals View.VISIBLE, and the
                // title gets null text. The count and location stay visible because the hidden
                // flag stays false.
                if (profileContext != null) {
                    profileLeftButtonVisibilityInt = profileContext.getOfficialVisibility();
                    profileLocationLocation = profileContext.getLocation();
                    profileFavoriteButtonVisibilityInt = profileContext.getFriendVisibility();
                    profileInfoHiddenBoolean = profileContext.getOfficial();
                    profileCloseButtonVisibilityInt = profileContext.getDeleteVisibility();
                    profileSecondaryButtonVisibilityInt = profileContext.getHistoryVisibility();
                    profileRightButtonVisibilityInt = profileContext.getMessageVisibility();
                    profileAgeInt = profileContext.getAge();
                    profileGoodCountLong = profileContext.getGoodCount();
                    profileNameString = profileContext.getName();
                    profileHasFavoriteBoolean = profileContext.getBlurred();
                }

                if((dirtyFlags & 0x12L) != 0) {
                    if(profileInfoHiddenBoolean) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // getOfficial() returning true hides both the count and the location text; false
                // shows them.
                profileInfoHiddenViewGONEViewVISIBLEInt = ((profileInfoHiddenBoolean) ? (View.GONE) : (View.VISIBLE));
            }
            if((dirtyFlags & 0x14L) != 0) {
                notExpanded = !currentExpanded;
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {
            if (decoration != null) {
                decorationInsets2 = decoration.getInsets();
            }

            // The margin is the decoration's top inset plus 3dp in pixels; for example, an inset
            // top of 24 with dpToPxInt(3) returning 9 gives 33. A null decoration or null insets
            // counts as an inset of 0.
            dpToPx3 = ((decorationInsets2 != null) ? decorationInsets2.top : 0) + DimensionUtils.dpToPxInt(3);
        }

        if((dirtyFlags & 0x19L) != 0) {
            ViewUtils.setMargins(this.actionButton, dpToPx3, null);
        }
        // Every context-derived view is rewritten together even if only one value changed, because
        // bit 0x2 does not record which getter differs.
        if((dirtyFlags & 0x12L) != 0) {
            this.favoriteButton.setChecked(profileHasFavoriteBoolean);
            this.favoriteButton.setVisibility(profileFavoriteButtonVisibilityInt);
            this.countText.setVisibility(profileInfoHiddenViewGONEViewVISIBLEInt);
            ViewUtils.setGoodCount(this.countText, profileGoodCountLong);
            this.locationText.setVisibility(profileInfoHiddenViewGONEViewVISIBLEInt);
            ViewUtils.setLocationAge(this.locationText, profileLocationLocation, profileAgeInt);
            // Several views share one visibility value: nameText and secondaryButton both follow
            // getHistoryVisibility, ageText and rightButton follow getMessageVisibility, and
            // genderText and leftButton follow getOfficialVisibility.
            this.nameText.setVisibility(profileSecondaryButtonVisibilityInt);
            this.ageText.setVisibility(profileRightButtonVisibilityInt);
            this.genderText.setVisibility(profileLeftButtonVisibilityInt);
            this.secondaryButton.setVisibility(profileSecondaryButtonVisibilityInt);
            this.closeButton.setVisibility(profileCloseButtonVisibilityInt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, profileNameString);
            this.leftButton.setVisibility(profileLeftButtonVisibilityInt);
            this.rightButton.setVisibility(profileRightButtonVisibilityInt);
        }
        // Example: setExpanded(false) makes notExpanded true, and that true is passed to
        // ViewUtils.setGone for both views; setExpanded(true) passes false.
        if((dirtyFlags & 0x14L) != 0) {
            ViewUtils.setGone(this.statusText, notExpanded);
            ViewUtils.setGone(this.divider, notExpanded);
        }
        if((dirtyFlags & 0x16L) != 0) {
            // Depends on both the context and the expanded state, so it reruns when either one
            // changes; the context is passed even when it is null.
            UserProfileImageView.setProfile(this.profileImage, profileContext, currentExpanded);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Each id matches the one its setter passes to notifyPropertyChanged, and an unknown id
        // returns false without changing state. The expanded value is unboxed, so it must be a
        // non-null Boolean.
        if (39 == variableId) {
            setProfileContext((ProfilePopupContext) variable);
        } else if (10 == variableId) {
            setDecoration((DecorationHelper) variable);
        } else if (7 == variableId) {
            setExpanded((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    public static ProfilePopupBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the tag of the layout this binding was built for; any other tag,
        // including null, throws before any view is read.
        if (!"layout/activity_profile_popup_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfilePopupBinding(bindingComponent, view);
    }
    }
