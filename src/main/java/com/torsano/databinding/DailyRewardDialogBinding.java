/*
 * Binds the daily reward dialog layout to one boolean, expanded, and passes it to two opposing
 * groups of views. The constructor maps the inflated views into fields and then calls
 * invalidateAll, so the first pass always applies the current value. setExpanded or setVariable
 * stores the value, marks bit 0x1 and asks for a rebind. executeBindings later takes and clears
 * the dirty bits under the object lock and pushes the value into the views. bind accepts only a
 * root view that carries the expected layout tag.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.R;
import com.torsano.util.ViewUtils;
import com.torsano.widget.AnimatingDraweeView;
import com.torsano.widget.GiftButton;

public class DailyRewardDialogBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the bindings array, so title lands at index 6 and the gift buttons
   * at 8 to 10; indexes 0 to 5 are not listed here.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final Button claimButton;
  public final TextView descriptionView;
  public final ConstraintLayout contentLayout;
  public final AnimatingDraweeView rewardImage;
  public final GiftButton gift1Button;
  public final GiftButton gift2Button;
  public final GiftButton gift3Button;
  public final TextView guideText;
  private final ConstraintLayout rootLayout;
  public final Button closeButton;
  public final TextView dayLabel;
  public final TextView titleView;

  private boolean expanded;

  // flag 0x1: expanded changed, flag 0x2: invalidate all
  private long dirtyFlags = -1l;

  static {
    sViewsWithIds.put(R.id.title, 6);
    sViewsWithIds.put(com.torsano.android.R.id.description, 7);
    sViewsWithIds.put(com.torsano.android.R.id.gift_1, 8);
    sViewsWithIds.put(com.torsano.android.R.id.gift_2, 9);
    sViewsWithIds.put(com.torsano.android.R.id.gift_3, 10);
    sViewsWithIds.put(com.torsano.android.R.id.guide_text, 11);
  }

  public DailyRewardDialogBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // 12 is the size of the bindings array, one slot for each index from 0 to 11 read below.
    final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
    this.claimButton = ((Button) bindings[2]);
    // Only the views at indexes 0 to 5 have their tag cleared after mapping; the id-listed views
    // at 6 to 11 are left as they are.
    this.claimButton.setTag(null);
    this.descriptionView = ((TextView) bindings[7]);
    this.contentLayout = ((ConstraintLayout) bindings[1]);
    this.contentLayout.setTag(null);
    this.rewardImage = ((AnimatingDraweeView) bindings[3]);
    this.rewardImage.setTag(null);
    this.gift1Button = ((GiftButton) bindings[8]);
    this.gift2Button = ((GiftButton) bindings[9]);
    this.gift3Button = ((GiftButton) bindings[10]);
    this.guideText = ((TextView) bindings[11]);
    this.rootLayout = ((ConstraintLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.closeButton = ((Button) bindings[5]);
    this.closeButton.setTag(null);
    this.dayLabel = ((TextView) bindings[4]);
    this.dayLabel.setTag(null);
    this.titleView = ((TextView) bindings[6]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This replaces the flags rather than OR-ing them, so the -1 from construction becomes just
      // 0x2, which executeBindings treats as a full refresh through its 0x3 mask.
      dirtyFlags = 0x2l;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True while any bit is set, including the initial -1 before invalidateAll runs.
      return dirtyFlags != 0;
    }
  }
  public void setExpanded(boolean expanded) {
    // The field is written outside the lock and only the dirty bit is guarded; executeBindings
    // reads the field after it has taken the bits.
    this.expanded = expanded;
    synchronized(this) {
      dirtyFlags |= 0x1l;
    }
    notifyPropertyChanged(19);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and zeroing the bits in one locked step means a setter that runs during this pass
    // sets a fresh bit and gets its own pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean expanded = this.expanded;
    boolean notExpanded = false;

    if ((dirtyFlags & 0x3l) != 0) {
      notExpanded = !expanded;
    }
    // The groups always receive opposite flags: the claim button and content layout get expanded,
    // and the image, close button and day label get its negation. With expanded true, the first
    // pair gets true and the other three get false.
    if ((dirtyFlags & 0x3l) != 0) {
      ViewUtils.setGone(this.claimButton, expanded);
      ViewUtils.setGone(this.contentLayout, expanded);
      ViewUtils.setGone(this.rewardImage, notExpanded);
      ViewUtils.setGone(this.closeButton, notExpanded);
      ViewUtils.setGone(this.dayLabel, notExpanded);
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (19 == variableId) {
      // Unboxing a null variable throws NullPointerException, and a non-Boolean fails the cast.
      setExpanded((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  public boolean getExpanded() {
    return expanded;
  }

  public static DailyRewardDialogBinding bind(View view, DataBindingComponent bindingComponent) {
    // The root must carry exactly this tag string; any other tag, or none, throws before any view
    // is mapped.
    if (!"layout/fragment_daily_reward_dialog_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new DailyRewardDialogBinding(bindingComponent, view);
  }
}
