/*
 * Binds the own-profile edit screen from two observed inputs. A DecorationHelper's top inset feeds
 * a margin to the edit photo and close buttons. An AttractedUserStateHolder supplies the latest
 * attracted user, a new-user flag, the gem amount and the own profile. Both setters, and each
 * property the inputs report, map to separate dirty bits, and executeBindings tests masks of those
 * bits so each view group is rewritten only when its own source changed. The shown location is
 * chosen on each pass: the current location from ApiManager when known, otherwise the profile's
 * own location.
 */
package com.torsano.databinding;

import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dramezo.api.dto.AttractedUserInfo;
import com.dramezo.api.dto.Location;
import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.model.UserProfileInfo;
import com.torsano.ui.friend.AttractedUserStateHolder;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DimensionUtils;
import com.torsano.util.ViewUtils;
import com.torsano.widget.GemButton;
import com.torsano.widget.UserProfileImageView;

public class UserProfileEditBinding extends android.databinding.ViewDataBinding {

    private static final IncludedLayouts sIncludes =
            null;
    /**
     * These four views have no binding tag and are found by id at slots 13 to 16.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.profileImageView, 13);
        sViewsWithIds.put(R.id.editProfileImageButton, 14);
        sViewsWithIds.put(R.id.editProfileButtonGuideline, 15);
        sViewsWithIds.put(R.id.recent_notification, 16);
    }
    // views
    public final TextView nameText;
    public final ImageButton editPhotoButton;
    public final TextView ageText;
    public final Space buttonSpace;
    public final Button editProfileButton;
    public final GemButton gemButton;
    public final TextView gemCountText;
    public final TextView locationText;
    private final ConstraintLayout rootLayout;
    private final TextView statusText;
    private final ImageView onlineIcon;
    public final TextView bioText;
    public final ImageView verifiedIcon;
    public final UserProfileImageView profileImage;
    public final UserProfileImageView editProfileImage;
    public final RelativeLayout recentNotificationLayout;
    public final ImageButton closeButton;
    // variables
    private DecorationHelper mDecoration;
    private AttractedUserStateHolder mUserInfo;
    /**
     * Bits: 0x1 is decoration set, 0x2 is user info set, 0x4 is decoration property 24, 0x8, 0x10,
     * 0x20 and 0x40 are user info properties 29, 16, 27 and 20, and 0x80 is full invalidation.
     * Bits 0x100 and 0x200 appear only on executeBindings' local copy, to record whether the
     * current location was known.
     */
    private long mDirtyFlags = -1L;

    public UserProfileEditBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the decoration and 1 for the user info.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.nameText = (TextView) bindings[9];
        this.nameText.setTag(null);
        this.editPhotoButton = (ImageButton) bindings[1];
        this.editPhotoButton.setTag(null);
        this.ageText = (TextView) bindings[8];
        this.ageText.setTag(null);
        this.buttonSpace = (Space) bindings[15];
        this.editProfileButton = (Button) bindings[14];
        this.gemButton = (GemButton) bindings[6];
        this.gemButton.setTag(null);
        this.gemCountText = (TextView) bindings[5];
        this.gemCountText.setTag(null);
        this.locationText = (TextView) bindings[4];
        this.locationText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.statusText = (TextView) bindings[11];
        this.statusText.setTag(null);
        this.onlineIcon = (ImageView) bindings[12];
        this.onlineIcon.setTag(null);
        this.bioText = (TextView) bindings[3];
        this.bioText.setTag(null);
        this.verifiedIcon = (ImageView) bindings[10];
        this.verifiedIcon.setTag(null);
        this.profileImage = (UserProfileImageView) bindings[7];
        this.profileImage.setTag(null);
        this.editProfileImage = (UserProfileImageView) bindings[13];
        this.recentNotificationLayout = (RelativeLayout) bindings[16];
        this.closeButton = (ImageButton) bindings[2];
        this.closeButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is part of every mask tested in executeBindings, so this one bit refreshes
                // all bound views.
                mDirtyFlags = 0x80L;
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

    public void setDecoration(DecorationHelper Decoration) {
        // Moves the slot 0 listener to the new object, so changes it reports reach
        // handleDecorationChange.
        updateRegistration(0, Decoration);
        this.mDecoration = Decoration;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public void setUserInfo(AttractedUserStateHolder UserInfo) {
        // Registered in slot 1, so property changes on the holder reach handleUserInfoChange
        // without another setUserInfo call.
        updateRegistration(1, UserInfo);
        this.mUserInfo = UserInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot is cast to the type its setter registered there; unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return handleDecorationChange((DecorationHelper) object, fieldId);
            case 1 :
                return handleUserInfoChange((AttractedUserStateHolder) object, fieldId);
        }
        return false;
    }
    private boolean handleDecorationChange(DecorationHelper Decoration, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean handleUserInfoChange(AttractedUserStateHolder UserInfo, int fieldId) {
        // Field id 0 means the whole holder changed and is treated like a new holder (0x2). Each
        // listed property maps to one narrower bit, and any other property id returns false and
        // causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so changes arriving during this pass
        // set fresh bits for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AttractedUserInfo latestAttractedUserInfo = null;
        boolean hasNewAttractedUserGoneBoolean = false;
        DecorationHelper decoration = mDecoration;
        boolean attractedUserInfoNullBoolean = false;
        int myLocationNullInt = 0;
        boolean attractedUserInfoNotNullBoolean = false;
        boolean hasNewAttractedUser = false;
        long gemAmountLong = 0;
        UserProfileInfo userInfoMe = null;
        Location myLocation = null;
        Location meLocation = null;
        Location shownLocation = null;
        String meNameString = null;
        long meGoodCountLong = 0;
        int meAgeInt = 0;
        int dpToPx3 = 0;
        Rect decorationInsets2 = null;
        AttractedUserStateHolder userInfo = null;
        userInfo = mUserInfo;

        // Mask 0x85 matches a replaced decoration, decoration property 24, or a full invalidation.
        if ((dirtyFlags & 0x85L) != 0) {
            if (decoration != null) {
                decorationInsets2 = decoration.getInsets();
            }

            // Both buttons get the same value: the inset top plus 3dp in pixels, with 0 for a
            // missing decoration or missing insets. For example, an inset top of 0 with
            // dpToPxInt(3) returning 9 gives 9.
            dpToPx3 = ((decorationInsets2 != null) ? decorationInsets2.top : 0) + DimensionUtils.dpToPxInt(3);
        }
        // Mask 0x8a matches a replaced user info, property 29, or a full invalidation; the current
        // location is fetched again on every such pass rather than kept between passes.
        if ((dirtyFlags & 0x8aL) != 0) {
            myLocation = ApiManager.getLocation();
            myLocationNullInt = (myLocation == null) ? 1 : 0;
            if((dirtyFlags & 0x8aL) != 0) {
                // Records on the local flags which location source applies, for the fallback step
                // below.
                if(myLocationNullInt != 0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }
        if ((dirtyFlags & 0xfaL) != 0) {
            // Mask 0xa2 adds property 27. With a null holder the latest info stays null, so the
            // null flag is true and the not-null flag is false.
            if((dirtyFlags & 0xa2L) != 0) {
                if (userInfo != null) {
                    latestAttractedUserInfo = userInfo.getLatestAttractedUserInfo();
                }

                attractedUserInfoNullBoolean = (latestAttractedUserInfo == null);
                attractedUserInfoNotNullBoolean = (latestAttractedUserInfo != null);
            }
            // Mask 0xc2 adds property 20; a null holder counts as having no new attracted user.
            if((dirtyFlags & 0xc2L) != 0) {
                if(userInfo != null) {
                    hasNewAttractedUser = userInfo.getHasNewAttractedUser();
                }
                hasNewAttractedUserGoneBoolean = !hasNewAttractedUser;
            }
            // Mask 0x92 adds property 16; a null holder leaves the gem amount at 0.
            if((dirtyFlags & 0x92L) != 0 && userInfo != null) {
                gemAmountLong = userInfo.getGemAmount();
            }
            if((dirtyFlags & 0x8aL) != 0) {
                if(userInfo != null) {
                    userInfoMe = userInfo.getMe();
                }
                // A null holder or a null getMe() leaves the age at 0, the good count at 0 and the
                // name null.
                if(userInfoMe != null) {
                    meAgeInt = userInfoMe.getAge();
                    meGoodCountLong = userInfoMe.getGoodCount();
                    meNameString = userInfoMe.getSimpleName();
                }
            }
        }
        // fall back to the profile's own location when the current location is unknown
        if((dirtyFlags & 0x200L) != 0 && userInfoMe != null) {
            meLocation = userInfoMe.getLocation();
        }
        if((dirtyFlags & 0x8aL) != 0) {
            // Example: a known current location is shown as it is. When ApiManager.getLocation()
            // returns null, the profile's own location is used instead, or null if getMe() was
            // null.
            shownLocation = (myLocationNullInt == 0) ? myLocation : meLocation;
        }

        if((dirtyFlags & 0xc2L) != 0) {
            // nameText gets setGone(!hasNewAttractedUser) and onlineIcon gets
            // setGone(hasNewAttractedUser), so exactly one of the two receives true.
            ViewUtils.setGone(this.nameText, hasNewAttractedUserGoneBoolean);
            ViewUtils.setGone(this.onlineIcon, hasNewAttractedUser);
        }
        if((dirtyFlags & 0x85L) != 0) {
            ViewUtils.setMargins(this.editPhotoButton, dpToPx3, null);
            ViewUtils.setMargins(this.closeButton, dpToPx3, null);
        }
        // setGone receives true for the age text and profile image when the latest info is null,
        // and for the status text and verified icon when it is not, so exactly one pair receives
        // true. The image is still given the info, even when it is null.
        if((dirtyFlags & 0xa2L) != 0) {
            ViewUtils.setAttractionText(this.ageText, latestAttractedUserInfo);
            ViewUtils.setGone(this.ageText, attractedUserInfoNullBoolean);
            ViewUtils.setGone(this.statusText, attractedUserInfoNotNullBoolean);
            ViewUtils.setGone(this.verifiedIcon, attractedUserInfoNotNullBoolean);
            ViewUtils.setGone(this.profileImage, attractedUserInfoNullBoolean);
            UserProfileImageView.setProfile(this.profileImage, latestAttractedUserInfo, null);
        }
        if((dirtyFlags & 0x92L) != 0) {
            GemButton.setGems(this.gemButton, gemAmountLong);
        }
        // All three come from the own profile: the good count goes to gemCountText, the location
        // and age to locationText, and the simple name to bioText.
        if((dirtyFlags & 0x8aL) != 0) {
            ViewUtils.setGoodCount(this.gemCountText, meGoodCountLong);
            ViewUtils.setLocationAge(this.locationText, shownLocation, meAgeInt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.bioText, meNameString);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Each id matches the one its setter notifies; any other id returns false and changes
        // nothing.
        if (10 == variableId) {
            setDecoration((DecorationHelper) variable);
        } else if (53 == variableId) {
            setUserInfo((AttractedUserStateHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    public static UserProfileEditBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's tag, including null.
        if (!"layout/activity_user_profile_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UserProfileEditBinding(bindingComponent, view);
    }
    }
