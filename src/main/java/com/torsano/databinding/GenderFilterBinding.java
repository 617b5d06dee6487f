/*
 * Binds the gender filter popup to two observable inputs: a DecorationHelper that supplies window
 * insets and a MatchViewModel that supplies the selected gender and the gem amount. Each setter
 * registers its object in its own observer slot, 0 or 1, so later property changes reach
 * onFieldChange and become finer dirty bits for insets, selected gender or gem amount.
 * executeBindings takes the bits, derives only the values whose bits are set, and then updates the
 * top divider margin, the gem button and the three gender buttons. A null helper, view model or
 * gender falls back to default values.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.torsano.android.R;
import com.torsano.ui.Gender;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DimensionUtils;
import com.torsano.util.ViewUtils;
import com.torsano.widget.GemButton;
import com.torsano.widget.SuperButton;

public class GenderFilterBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final View topDivider;
  public final View dimOverlay;
  public final View dividerLine;
  public final Space dividerPlaceholder;
  public final GemButton gemButton;
  public final View gemshopIcon;
  public final LinearLayout gemshopEntry;
  private final FrameLayout rootLayout;
  public final ConstraintLayout popupLayout;
  public final SuperButton bothButton;
  public final SuperButton femaleButton;
  public final SuperButton maleButton;

  // flag 0x1: decoration helper, 0x2: match info, 0x4: insets, 0x8: selected gender,
  // 0x10: gem amount, 0x20: invalidate all
  private long dirtyFlags = -1l;
  private DecorationHelper decorationHelper;
  private MatchViewModel matchInfo;

  static {
    sViewsWithIds.put(R.id.dim, 6);
    sViewsWithIds.put(R.id.popup, 7);
    sViewsWithIds.put(R.id.divider_placeholder, 8);
    sViewsWithIds.put(R.id.divider, 9);
    sViewsWithIds.put(R.id.gemshop_entry, 10);
    sViewsWithIds.put(R.id.gemshop, 11);
  }

  public GenderFilterBinding(DataBindingComponent bindingComponent, View root) {
    // 2 is the number of observer slots, matching the registration ids 0 and 1 used by the two
    // setters.
    super(bindingComponent, root, 2);
    final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
    this.topDivider = ((View) bindings[1]);
    this.topDivider.setTag(null);
    this.dimOverlay = ((View) bindings[6]);
    this.dividerLine = ((View) bindings[9]);
    this.dividerPlaceholder = ((Space) bindings[8]);
    this.gemButton = ((GemButton) bindings[5]);
    this.gemButton.setTag(null);
    this.gemshopIcon = ((View) bindings[11]);
    this.gemshopEntry = ((LinearLayout) bindings[10]);
    this.bothButton = ((SuperButton) bindings[2]);
    this.bothButton.setTag(null);
    this.femaleButton = ((SuperButton) bindings[3]);
    this.femaleButton.setTag(null);
    this.maleButton = ((SuperButton) bindings[4]);
    this.maleButton.setTag(null);
    this.rootLayout = ((FrameLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.popupLayout = ((ConstraintLayout) bindings[7]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x20 alone is the invalidate bit, and every mask in executeBindings includes it, so each
      // view group is rewritten.
      dirtyFlags = 0x20l;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }
  public void setDecorationHelper(DecorationHelper decorationHelper) {
    // Registering before storing means events from the new helper arrive through slot 0, replacing
    // whatever that slot held.
    updateRegistration(0, decorationHelper);
    this.decorationHelper = decorationHelper;
    synchronized(this) {
      dirtyFlags |= 0x1l;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }
  public void setMatchInfo(MatchViewModel matchInfo) {
    updateRegistration(1, matchInfo);
    this.matchInfo = matchInfo;
    synchronized(this) {
      dirtyFlags |= 0x2l;
    }
    notifyPropertyChanged(53);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot passed to updateRegistration, so 0 is always the decoration helper
    // and 1 the match view model.
    switch (localFieldId) {
      case 0 :
        return onDecorationChanged((DecorationHelper) object, fieldId);
      case 1 :
        return onMatchInfoChanged((MatchViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onDecorationChanged(DecorationHelper decorationHelper, int fieldId) {
    // Field id 0 marks the whole object as changed and sets the same bit as the setter; id 24 sets
    // only the insets bit 0x4, which reruns just the margin computation.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1l;
      }
      return true;
    }
    else if (fieldId == 24) {
      synchronized(this) {
        dirtyFlags |= 0x4l;
      }
      return true;
    }
      return false;
  }
  private boolean onMatchInfoChanged(MatchViewModel matchInfo, int fieldId) {
    // Field 0 maps to bit 0x2 like the setter, 43 to 0x8 for the selected gender, and 16 to 0x10
    // for the gem amount; any other id returns false and leaves the flags alone.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x2l;
      }
      return true;
    }
    else if (fieldId == 43) {
      synchronized(this) {
        dirtyFlags |= 0x8l;
      }
      return true;
    }
    else if (fieldId == 16) {
      synchronized(this) {
        dirtyFlags |= 0x10l;
      }
      return true;
    }
      return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    DecorationHelper decorationHelper = this.decorationHelper;
    int topMargin = 0;
    MatchViewModel matchInfo = this.matchInfo;
    Gender selectedGender = null;
    boolean selectedGenderNull = false;
    boolean isFemale = false;
    boolean isMale = false;
    int femaleSelected = 0;
    int maleSelected = 0;
    long gemAmount = 0;

    // 0x25 covers the helper, insets and invalidate bits. With insets.top of 24 px, topMargin is
    // 24 plus the pixel value of 68 dp; with no helper or no insets it is the 68 dp value alone.
    if ((dirtyFlags & 0x25l) != 0) {
      Rect insets = (decorationHelper != null) ? decorationHelper.getInsets() : null;
      topMargin = ((insets != null) ? insets.top : 0) + DimensionUtils.dpToPxInt(68);
    }
    if ((dirtyFlags & 0x3al) != 0) {
      // 0x2a covers match info, selected gender and invalidate. A gem-only change skips this block
      // and leaves the gender values at their defaults, and the buttons are written only under the
      // same mask.
      if ((dirtyFlags & 0x2al) != 0) {
        selectedGender = (matchInfo != null) ? matchInfo.getSelectedGender() : null;
        selectedGenderNull = selectedGender == null;
        isFemale = selectedGender == Gender.FEMALE;
        isMale = selectedGender == Gender.MALE;
        if ((dirtyFlags & 0x2al) != 0) {
          // These bits go only into the local copy of the flags; they steer the rest of this pass
          // and never reach the field.
          if (selectedGenderNull) {
            dirtyFlags |= 0x200l;
          }
          else {
            dirtyFlags |= 0x100l;
          }
        }
        if ((dirtyFlags & 0x2al) != 0) {
          if (isFemale) {
            dirtyFlags |= 0x80l;
          }
          else {
            dirtyFlags |= 0x40l;
          }
        }
        if ((dirtyFlags & 0x2al) != 0) {
          if (isMale) {
            dirtyFlags |= 0x2000l;
          }
          else {
            dirtyFlags |= 0x1000l;
          }
        }
        femaleSelected = isFemale ? 1 : 0;
        maleSelected = isMale ? 1 : 0;
      }
      // With no view model the amount stays 0, and setGems still runs with that zero.
      if ((dirtyFlags & 0x32l) != 0 && matchInfo != null) {
        gemAmount = matchInfo.getGemAmount();
      }
    }
    // 0x100 is only set when a selected gender was read and is not null
    boolean bothSelected = false;
    // BOTH is tested only for a non-null gender; a null gender skips this test and is treated as
    // BOTH below.
    if ((dirtyFlags & 0x100l) != 0) {
      bothSelected = selectedGender == Gender.BOTH;
    }
    int bothSelectedValue = 0;
    // For FEMALE, bothSelected is false and isFemale true, so only the female button is checked
    // and given 1. For null, the both button is checked and given 1 while the other two get 0.
    if ((dirtyFlags & 0x2al) != 0) {
      // no selected gender counts as both
      if (selectedGenderNull) {
        bothSelected = true;
      }
      if (bothSelected) {
        dirtyFlags |= 0x800l;
      }
      else {
        dirtyFlags |= 0x400l;
      }
      bothSelectedValue = bothSelected ? 1 : 0;
    }
    else {
      // Without a gender-related bit the gender buttons are not written, so this value goes
      // unread.
      bothSelected = false;
    }
    if ((dirtyFlags & 0x25l) != 0) {
      // Only topMargin is computed; the other margin argument is passed as null.
      ViewUtils.setMargins(this.topDivider, topMargin, (Integer) null);
    }
    if ((dirtyFlags & 0x32l) != 0) {
      GemButton.setGems(this.gemButton, gemAmount);
    }
    // Each gender button gets setChecked plus ViewUtils.setVisibilityIfPresent, with 1 when it is
    // the selected option and 0 otherwise.
    if ((dirtyFlags & 0x2al) != 0) {
      this.bothButton.setChecked(bothSelected);
      ViewUtils.setVisibilityIfPresent(this.bothButton, bothSelectedValue);
      this.femaleButton.setChecked(isFemale);
      ViewUtils.setVisibilityIfPresent(this.femaleButton, femaleSelected);
      this.maleButton.setChecked(isMale);
      ViewUtils.setVisibilityIfPresent(this.maleButton, maleSelected);
    }
  }
  public DecorationHelper getDecorationHelper() {
    return decorationHelper;
  }

  public MatchViewModel getMatchInfo() {
    return matchInfo;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 10) {
      setDecorationHelper((DecorationHelper) variable);
      return true;
    }
    if (variableId == 53) {
      // A wrong type throws ClassCastException; with null, executeBindings falls back to a null
      // gender and zero gems.
      setMatchInfo((MatchViewModel) variable);
      return true;
    }
    return false;
  }

  public static GenderFilterBinding bind(View view, DataBindingComponent bindingComponent) {
    if (!"layout/fragment_gender_filter_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new GenderFilterBinding(bindingComponent, view);
  }
}
