/*
 * Binds the profile image upload layout to a ProfileViewModel. setViewModel observes the model
 * under local id 0, and its notifications set bits in dirtyFlags. executeBindings clears those
 * bits and then re-reads one of two groups. The profile group comes from getMe and fills the name,
 * the age text, the location and the gender placeholder. The upload group comes from
 * getUploadCompleted and sets the extra info text's visibility and whether the submit button is
 * enabled. The activity is only held for callers and takes no part in binding.
 */
package com.torsano.databinding;

import android.view.View;

import com.torsano.model.UserProfileInfo;
import com.torsano.ui.signup.ProfileImageUploadActivity;
import com.torsano.ui.signup.ProfileViewModel;
import com.torsano.util.LocationFormatter;

public class ProfileImageUploadBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 7 to 9 come from this map; slots 0 to 6 are the bound views the constructor tags out.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.facebook.R.id.title, 7);
        sViewsWithIds.put(com.torsano.android.R.id.description, 8);
        sViewsWithIds.put(com.torsano.android.R.id.edit_button, 9);
    }

    public final android.widget.TextView ageText;
    public final android.widget.TextView descriptionText;
    public final android.widget.Button editButton;
    /**
     * A plain holder: setting it marks no flags and requests no rebind, and executeBindings never
     * reads it.
     */
    private ProfileImageUploadActivity activity;
    public final android.widget.TextView locationText;
    private final android.support.constraint.ConstraintLayout rootLayout;
    public final android.widget.TextView nameText;
    public final com.torsano.widget.UserProfileImageView profileImage;
    public final android.widget.TextView extraInfoText;
    public final android.widget.Button submitButton;
    public final android.widget.TextView titleText;
    private ProfileViewModel viewModel;
    /**
     * Bit 0x1 is model replaced or fully changed, 0x4 upload completion, 0x8 profile, 0x10 full
     * rebind. The constructor's invalidateAll replaces the initial -1 with 0x10.
     */
    private long dirtyFlags = -1;
    public ProfileImageUploadBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, used by setViewModel's updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.ageText = (android.widget.TextView) bindings[4];
        this.ageText.setTag(null);
        this.descriptionText = (android.widget.TextView) bindings[8] /*description*/;
        this.editButton = (android.widget.Button) bindings[9] /*edit_button*/;
        this.locationText = (android.widget.TextView) bindings[5];
        this.locationText.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[3];
        this.nameText.setTag(null);
        this.profileImage = (com.torsano.widget.UserProfileImageView) bindings[2];
        this.profileImage.setTag(null);
        this.extraInfoText = (android.widget.TextView) bindings[1];
        this.extraInfoText.setTag(null);
        this.submitButton = (android.widget.Button) bindings[6];
        this.submitButton.setTag(null);
        this.titleText = (android.widget.TextView) bindings[7] /*title*/;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns 0x10, which both masks below include, so every view is refreshed.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    public void setViewModel(ProfileViewModel viewModel) {
        // Registration comes before the field is stored, so later notifications from this model
        // reach onChangeViewModel.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    public void setActivity(ProfileImageUploadActivity activity) {
        this.activity = activity;
    }

    public ProfileImageUploadActivity getActivity() {
        return activity;
    }

    public ProfileViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 53 is handled here; other ids return false.
        if (variableId == 53) {
            setViewModel((ProfileViewModel) variable);
            return true;
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ProfileViewModel) object, fieldId);
        }
        return false;
    }

    // fieldId values are the generated BR ids; 0 means the whole view model changed
    private boolean onChangeViewModel(ProfileViewModel ViewModel, int fieldId) {
        // Id 0 sets 0x1 and refreshes both groups. Id 48 sets 0x4, which only the 0x15 mask
        // includes, so only visibility and the submit button change. Id 29 sets 0x8, which only
        // the 0x19 mask includes, so only the profile texts and placeholder change.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 48) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so notifications that arrive during the pass stay
        // pending for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // These defaults are bound when the view model or its profile is null: null texts, age 0,
        // upload not completed.
        java.lang.String locationLocationFormat = null;
        java.lang.String ageDescription = null;
        UserProfileInfo me3 = null;
        boolean uploadCompleted = false;
        int androidViewVisibleViewGONE = 0;
        java.lang.String meGender = null;
        com.dramezo.api.dto.Location me3Location = null;
        int meAge = 0;
        java.lang.String meSimpleName = null;
        com.torsano.ui.signup.ProfileViewModel viewModel = this.viewModel;

        // 0x1d is the union of the two group masks below.
        if ((dirtyFlags & 0x1dL) != 0) {


            // 0x19 is full rebind, profile bit and model replaced.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.me3
                        me3 = viewModel.getMe();
                    }

                    // With no profile, the location passed on is null and the age stays 0, so the
                    // quantity string is looked up for 0.
                    if (me3 != null) {
                        // read viewModel.me3.location
                        me3Location = me3.getLocation();
                        // read viewModel.me3.simpleName
                        meSimpleName = me3.getSimpleName();
                        // read viewModel.me3.gender
                        meGender = me3.getGender();
                        // read viewModel.me3.age
                        meAge = me3.getAge();
                    }

                // read LocationFormatter.format(viewModel.me3.location)
                    locationLocationFormat = LocationFormatter.format(me3Location);
                    ageText.getResources().getQuantityString(com.torsano.android.R.plurals.age_desc, meAge, ((int) (meAge)));
                    // read context.getResources().getQuantityString(R.plurals.age_desc, viewModel.me3.age, viewModel.me3.age)
                    ageDescription = ageText.getResources().getQuantityString(com.torsano.android.R.plurals.age_desc, meAge, ((int) (meAge)));
            }


            // 0x15 is full rebind, upload bit and model replaced.
            if ((dirtyFlags & 0x15L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.uploadCompleted
                        uploadCompleted = viewModel.getUploadCompleted();
                    }

                    if ((dirtyFlags & 0x15L) != 0) {
                        if (uploadCompleted) {
                            dirtyFlags |= 0x40L;
                        } else {
                            dirtyFlags |= 0x20L;
                        }
                    }


                    // read uploadCompleted ? View.GONE : View.VISIBLE
                    androidViewVisibleViewGONE = (uploadCompleted) ? View.GONE : View.VISIBLE;
            }
        }

        if ((dirtyFlags & 0x19L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.ageText, ageDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.locationText, locationLocationFormat);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, meSimpleName);
            // The gender string, null when there is no profile, chooses the profile image
            // placeholder.
            com.torsano.util.ViewUtils.setPlaceholderForGender(this.profileImage, meGender);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.extraInfoText.setVisibility(androidViewVisibleViewGONE);
            // Shares the boolean that sets visibility, so the enabled state and the text's
            // visibility always change together.
            this.submitButton.setEnabled(uploadCompleted);
        }
    }
    public static ProfileImageUploadBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag, otherwise a RuntimeException is thrown before any
        // view is cast.
        if (!"layout/activity_profile_image_upload_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileImageUploadBinding(bindingComponent, view);
    }

}
