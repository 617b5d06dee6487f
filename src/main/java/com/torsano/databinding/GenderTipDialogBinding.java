/*
 * Binds the gender tip dialog to one Gender value: the female and male buttons are checked to
 * match it, and a check container is re-anchored next to the chosen option. setGender, or
 * setVariable with id 17, stores the value, marks bit 0x1 and requests a rebind. executeBindings
 * takes the bits under the lock and updates the two buttons and the anchor together. Values other
 * than MALE or FEMALE, including null, leave both buttons unchecked.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ui.Gender;
import com.torsano.util.ViewUtils;
import com.torsano.widget.SuperButton;

public class GenderTipDialogBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final View bottomDivider;
  public final ImageButton closeButton;
  public final TextView descriptionBody;
  public final TextView descriptionTitle;
  public final SuperButton femaleButton;
  public final Space girlsCheckPlaceholder;
  public final SuperButton maleButton;
  public final Space guysCheckPlaceholder;
  private final ConstraintLayout rootLayout;
  private final View checkContainer;
  public final Button okButton;
  public final Space titlePlaceholder;
  public final View topDivider;

  private Gender gender;

  // flag 0x1: gender changed, flag 0x2: invalidate all
  private long dirtyFlags = -1l;

  static {
    // Nine views are found by id at indexes 4 to 12; indexes 0 to 3 are the root, the two gender
    // buttons and the check container, whose tags are cleared below.
    sViewsWithIds.put(R.id.title_placeholder, 4);
    sViewsWithIds.put(R.id.close_button, 5);
    sViewsWithIds.put(R.id.top_divider, 6);
    sViewsWithIds.put(R.id.girls_check_placeholder, 7);
    sViewsWithIds.put(R.id.guys_check_placeholder, 8);
    sViewsWithIds.put(R.id.desc_title, 9);
    sViewsWithIds.put(R.id.desc_body, 10);
    sViewsWithIds.put(R.id.bottom_divider, 11);
    sViewsWithIds.put(R.id.ok_button, 12);
  }

  public GenderTipDialogBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // 13 slots cover indexes 0 to 12.
    final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
    this.bottomDivider = ((View) bindings[11]);
    this.closeButton = ((ImageButton) bindings[5]);
    this.descriptionBody = ((TextView) bindings[10]);
    this.descriptionTitle = ((TextView) bindings[9]);
    this.femaleButton = ((SuperButton) bindings[1]);
    this.femaleButton.setTag(null);
    this.girlsCheckPlaceholder = ((Space) bindings[7]);
    this.maleButton = ((SuperButton) bindings[2]);
    this.maleButton.setTag(null);
    this.guysCheckPlaceholder = ((Space) bindings[8]);
    this.rootLayout = ((ConstraintLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.checkContainer = ((View) bindings[3]);
    this.checkContainer.setTag(null);
    this.okButton = ((Button) bindings[12]);
    this.titlePlaceholder = ((Space) bindings[4]);
    this.topDivider = ((View) bindings[6]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Overwriting with 0x2 clears the initial -1, and the 0x3 mask in executeBindings treats it
      // as a full refresh, so the first pass runs even if setGender was never called.
      dirtyFlags = 0x2l;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }
  public void setGender(Gender gender) {
    // The field is written outside the lock; only the dirty bit is guarded, and executeBindings
    // reads the field after taking the bits.
    this.gender = gender;
    synchronized(this) {
      dirtyFlags |= 0x1l;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }
  public Gender getGender() {
    return gender;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and zeroing in one locked step lets a setGender call during the pass leave a bit
      // for the next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    Gender gender = this.gender;
    int checkAnchorId = 0;
    boolean isFemale = false;
    boolean isMale = false;

    if ((dirtyFlags & 0x3l) != 0) {
        isMale = (gender) == (Gender.MALE);
        isFemale = (gender) == (Gender.FEMALE);
        if((dirtyFlags & 0x3l) != 0) {
          // These bits are set only on the local copy and never reach the field.
          if(isMale) {
              dirtyFlags |= 0x8l;
          }
          else {
              dirtyFlags |= 0x4l;
          }
        }

        // the check mark is anchored to the placeholder of the selected gender
        checkAnchorId = (isMale) ? R.id.guys_check_placeholder : R.id.girls_check_placeholder;
    }
    if ((dirtyFlags & 0x3l) != 0) {
        this.femaleButton.setChecked(isFemale);
        this.maleButton.setChecked(isMale);
        // Only the fourth argument, the anchor id, is given; the rest are null. For MALE the
        // anchor is the guys placeholder, and for FEMALE, BOTH or null it is the girls
        // placeholder, so a null gender still places the container beside the female option with
        // neither button checked.
        ViewUtils.setConstraintMargins(this.checkContainer, null, null, checkAnchorId, null, null);
    }
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 17) {
      // A non-Gender variable throws ClassCastException; null is stored and leaves both buttons
      // unchecked.
      setGender((Gender) variable);
      return true;
    }
    return false;
  }

  public static GenderTipDialogBinding bind(View view, DataBindingComponent bindingComponent) {
    // The root must carry exactly this tag string; any other tag, or none, throws before any view
    // is mapped.
    if (!"layout/fragment_gender_tip_dialog_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new GenderTipDialogBinding(bindingComponent, view);
  }
}
