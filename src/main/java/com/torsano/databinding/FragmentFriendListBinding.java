/*
 * Binds the friend list fragment layout to a single loading flag and passes its negation to
 * ViewUtils.setGone for the count, empty and subtitle labels. setLoading, or setVariable with id
 * 12, records the flag and bit 0x1 and then requests a rebind. executeBindings consumes the bits
 * under the lock and updates all three labels together. The recycler view is only exposed as a
 * field; the bindings never touch it.
 */
package com.torsano.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.util.ViewUtils;

public class FragmentFriendListBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final TextView countLabel;
  public final TextView emptyLabel;
  public final RecyclerView friendList;
  private final ConstraintLayout rootLayout;
  public final TextView subtitleView;

  private boolean loading;

  // flag 0x1: loading changed, flag 0x2: invalidate all
  private long dirtyFlags = -1l;

  static {
    // Only the list view is located by id, at index 4; indexes 0 to 3 are the root and the three
    // bound labels, whose tags are cleared in the constructor.
    sViewsWithIds.put(R.id.friend_list_view, 4);
  }

  public FragmentFriendListBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
    this.countLabel = ((TextView) bindings[2]);
    this.countLabel.setTag(null);
    this.emptyLabel = ((TextView) bindings[1]);
    this.emptyLabel.setTag(null);
    this.friendList = ((RecyclerView) bindings[4]);
    this.rootLayout = ((ConstraintLayout) bindings[0]);
    this.rootLayout.setTag(null);
    this.subtitleView = ((TextView) bindings[3]);
    this.subtitleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Setting the flags to 0x2 instead of OR-ing clears the initial -1, and the 0x3 mask in
      // executeBindings turns it into a full refresh.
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
  public void setLoading(boolean loading) {
    // The field is written before the locked flag update, so executeBindings sees the new value
    // once it has taken the bit.
    this.loading = loading;
    synchronized(this) {
      dirtyFlags |= 0x1l;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The snapshot and reset happen together under the lock, so a setLoading call during the
      // pass leaves a bit set for the next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean loading = this.loading;
    boolean notLoading = false;

    if ((dirtyFlags & 0x3l) != 0) {
      notLoading = !loading;
    }
    // All three labels get the same value; with loading false, each one receives true.
    if ((dirtyFlags & 0x3l) != 0) {
      ViewUtils.setGone(this.countLabel, notLoading);
      ViewUtils.setGone(this.emptyLabel, notLoading);
      ViewUtils.setGone(this.subtitleView, notLoading);
    }
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (12 == variableId) {
      // Unboxing a null variable throws NullPointerException; ids other than 12 return false
      // without touching any state.
      setLoading((Boolean) variable);
      return true;
    }
    return false;
  }

  public static FragmentFriendListBinding bind(View view, DataBindingComponent bindingComponent) {
    if (!"layout/fragment_friend_list_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentFriendListBinding(bindingComponent, view);
  }
}
