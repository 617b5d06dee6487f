/*
 * Base RecyclerView adapter that flattens an EnumMap of friend sections into one scrolling list:
 * position 0 is the search bar, then each non-empty section contributes a header row followed by
 * its friends. getItem maps a position to its object, getItemViewType turns that object into a
 * type 0 to 3, createItemHolder inflates the matching layout, and each holder's bind draws the
 * object. setFriends fills FRIENDS and derives NEW_FRIENDS and FAVORITE from it, so the sections
 * share the same entry objects. addFriend, removeFriend and refreshFriend edit the sections in
 * place and then report through onDataChanged or notifyDataSetChanged; subclasses supply
 * onDataChanged, setLoading, the section map contents and the inflater.
 */
package com.torsano.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsano.android.R;
import com.torsano.ApiManager;
import com.torsano.UnauthenticatedAsyncTask;
import com.torsano.common.EmptyProfileImageType;
import com.torsano.common.FriendCountColors;
import com.torsano.common.ProfileImages;
import com.torsano.model.FriendEntry;
import com.torsano.util.BadgeManager;
import com.torsano.util.Logger;
import com.torsano.util.database.FriendDatabase;
import com.torsano.widget.FriendBlockDialogs;
import com.torsano.widget.UserProfileImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

abstract class AbstractFriendListAdapter extends RecyclerView.Adapter  {

  /**
   * Log tag for the verbose position traces in bindItemHolder and getItem.
   */
  private final static String TAG = AbstractFriendListAdapter.class.getSimpleName();

  @NonNull
  final Context context;

  @NonNull
  final WeakReference<Activity> activityRef;

  @NonNull
  EnumMap<FriendListSectionKey, FriendSection> sections = new EnumMap<>(FriendListSectionKey.class);

  /**
   * Not assigned in this class, so a subclass must set it before RecyclerView first calls
   * createItemHolder.
   */
  LayoutInflater inflater;


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItemHolder((ItemHolder) holder, position);
  }

  AbstractFriendListAdapter(Activity activity) {
    // Keeps only the application context for saving and database reads, while the activity is held
    // weakly so the adapter does not keep it alive.
    this.context = activity.getApplicationContext();
    this.activityRef = new WeakReference<>(activity);
  }

  public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
    ItemHolder h;
    // The cases match the values returned by getItemViewType: 0 search bar, 1 section header, 2
    // friend row, 3 footer.
    switch (viewType) {
      case 0:
        View v0 = inflater.inflate(R.layout.list_search_friends, parent, false);
        h = createSearchHolder(v0);
        break;
      case 1:
        View v1 = inflater.inflate(R.layout.list_friend_section_header, parent, false);
        // Header holders get the live section map, so counts and titles are read at bind time
        // rather than copied now.
        h = createSectionHeaderHolder(v1, sections);
        break;
      case 2:
        View v2 = inflater.inflate(R.layout.list_friend_item, parent, false);
        h = createFriendHolder(v2);
        break;
      case 3:
        View v3 = inflater.inflate(R.layout.layout_friendlist_footer, parent, false);
        h = createFooterHolder(v3);
        break;
      default:
        throw new IllegalArgumentException();
    }
    return h;
  }

  ItemHolder createSearchHolder(View v) {
    return new SearchHolder(v);
  }

  private ItemHolder createSectionHeaderHolder(View v, EnumMap<FriendListSectionKey, FriendSection> sections) {
    return new SectionHeaderHolder(v, sections);
  }

  private ItemHolder createFriendHolder(View v) {
    return new FriendHolder(v, activityRef);
  }

  ItemHolder createFooterHolder(View v) {
    return new FooterHolder(v);
  }

  public void bindItemHolder(final ItemHolder h, final int position) {
    Logger.logVerbose(TAG, "onBingViewHolder: " + position);
    h.bind(getItem(position));
  }

  @Override
  public int getItemViewType(int position) {
    int res;
    // Position 0 is checked first because getItem returns null there, which would otherwise fall
    // through to the exception.
    if (position == 0) {
      res = 0;
    } else {
      Object o = getItem(position);
      if (o instanceof FriendListSectionKey) {
        res = 1;
      } else if (o instanceof FriendEntry) {
        res = 2;
      } else {
        // getItem returns null past the last friend, so asking for a position beyond the flattened
        // list ends here.
        throw new IndexOutOfBoundsException();
      }
    }
    return res;
  }

  ArrayList<FriendEntry> getSectionItems(FriendListSectionKey sectionKey) {
    return sections.get(sectionKey).friends;
  }

  @Nullable
  Object getItem(int position) {
    Logger.logVerbose(TAG, "getItem() " + position);

    if (position == 0) {
      // Position 0 is the search bar
      return null;
    }
    position -= 1;

    // EnumMap iterates in declaration order: NEW_FRIENDS, FAVORITE, then FRIENDS. Example with 1
    // new friend, no favorites and 3 friends: position 1 is the NEW_FRIENDS header, 2 is that new
    // friend, 3 is the FRIENDS header (2 minus 1 for the header, minus 1 for the item, gives 0 at
    // the FRIENDS header check), and 4 to 6 are its friends.
    for (FriendListSectionKey sectionKey : sections.keySet()) {
      final ArrayList<FriendEntry> sectionItems = sections.get(sectionKey).friends;
      // Empty sections are skipped whole, so they get no header row and take no positions.
      if (!sectionItems.isEmpty()) {
        // Show section heading
        if (position == 0) {
          return sectionKey;
        }
        position -= 1;

        if (position < sectionItems.size()) {
          // Friend item
          return sectionItems.get(position);
        }
        position -= sectionItems.size();
      }
    }

    return null;
  }

  int getFriendCount() {
    return sections.get(FriendListSectionKey.FRIENDS).friends.size();
  }

  void addFriend(FriendEntry friend) {
    if (friend == null) {
      return;
    }

    // Duplicates are checked only against FRIENDS using isSameFriend; a friend already present
    // leaves the lists, the saved record and the badge untouched.
    if (!containsFriend(friend)) {
      friend.save(context);

      // The new friend goes into both NEW_FRIENDS and FRIENDS as the same object, matching how
      // setFriends shares entries between sections.
      insertSorted(getSectionItems(FriendListSectionKey.NEW_FRIENDS), friend);
      insertSorted(getSectionItems(FriendListSectionKey.FRIENDS), friend);

      BadgeManager.increaseCount("PREFS_BADGE_COUNT_FRIENDS", 1);
      onDataChanged();
    }
  }

  private void insertSorted(ArrayList<FriendEntry> items, FriendEntry friend) {
    // binarySearch returns -(insertion point) - 1 when no equal name is found, so -3 becomes index
    // 2; when an equal name is found the new entry goes in ahead of it.
    int i = Collections.binarySearch(items, friend, FriendEntry::compareByName);
    if (i < 0) {
      i = -i - 1;
    }

    items.add(i, friend);
  }

  private boolean containsFriend(FriendEntry friend) {
    boolean result = false;
    for (FriendEntry f : getSectionItems(FriendListSectionKey.FRIENDS)) {
      if (friend.isSameFriend(f)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public void setFriends(List<FriendEntry> friends) {
    ArrayList<FriendEntry> allFriends = getSectionItems(FriendListSectionKey.FRIENDS);
    // The FRIENDS list object is cleared and refilled rather than replaced, so every holder of a
    // reference to it sees the new contents; hidden entries are dropped and the caller's list is
    // not modified.
    allFriends.clear();
    for (FriendEntry friend : friends) {
      if (!friend.isHidden()) {
        allFriends.add(friend);
      }
    }

    // Entries whose friend type is OFFICIAL sort ahead of all others; within each group the order
    // is by name.
    Collections.sort(allFriends, (o1, o2) -> {
      if ("OFFICIAL".equals(o1.getFriendType()) && !"OFFICIAL".equals(o2.getFriendType())) {
        return -1;
      } else if ("OFFICIAL".equals(o2.getFriendType()) && !"OFFICIAL".equals(o1.getFriendType())) {
        return 1;
      } else {
        return o1.compareByName(o2);
      }
    });

    // Extract "new" friends and favorites
    ArrayList<FriendEntry> newFriends = getSectionItems(FriendListSectionKey.NEW_FRIENDS);
    ArrayList<FriendEntry> favorites = getSectionItems(FriendListSectionKey.FAVORITE);
    newFriends.clear();
    favorites.clear();
    // Walking the already sorted list keeps NEW_FRIENDS and FAVORITE in the same order as FRIENDS,
    // and one friend can appear in both.
    for (FriendEntry friend : allFriends) {
      if (friend.isRecentlyAdded()) {
        newFriends.add(friend);
      }
      if (friend.isFavorite()) {
        favorites.add(friend);
      }
    }

    onDataChanged();
  }

  private void removeFromSection(@NonNull String userId, @NonNull FriendListSectionKey key) {
    ArrayList<FriendEntry> items = getSectionItems(key);
    for (FriendEntry f : items) {
      if (f != null && userId.equals(f.getFriendId())) {
        // Only the first match is removed; the break right after is required because removing from
        // the list and then continuing the for-each would throw ConcurrentModificationException.
        items.remove(f);
        if (key == FriendListSectionKey.NEW_FRIENDS) {
          // The friends badge counts NEW_FRIENDS entries, so it drops only when a friend leaves
          // that section.
          BadgeManager.decreaseCount("PREFS_BADGE_COUNT_FRIENDS", 1);
        }
        // Called once per section that held the friend, so a single removeFriend can trigger up to
        // three onDataChanged calls.
        onDataChanged();
        break;
      }
    }
  }

  public void refreshFriend(String userId) {
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    // Each section is reloaded separately, so after a refresh the sections hold distinct objects
    // for the same friend instead of one shared entry.
    replaceFriend(userId, FriendListSectionKey.NEW_FRIENDS);
    replaceFriend(userId, FriendListSectionKey.FAVORITE);
    replaceFriend(userId, FriendListSectionKey.FRIENDS);
    // Uses notifyDataSetChanged directly rather than onDataChanged, so any subclass work done in
    // onDataChanged is skipped here.
    notifyDataSetChanged();
  }

  /**
   * Returns the reloaded entry, or null when the friend is not in this section or the database has
   * no record; in the null case the old entry stays in place.
   */
  FriendEntry replaceFriend(String userId, FriendListSectionKey key) {
    FriendEntry result = null;
    int index = indexOfFriend(userId, key);
    if (index != -1) {
      // Reload friend from database
      FriendEntry f = FriendDatabase.getInstance(context).getFriendById(userId);
      if (f != null) {
        result = f;
        getSectionItems(key).set(index, result);
      }
    }
    return result;
  }

  private int indexOfFriend(String userId, FriendListSectionKey key) {
    ArrayList<FriendEntry> items = getSectionItems(key);
    // Null entries and entries with a null id are skipped; -1 means not found.
    for (int i = 0; i < items.size(); i++) {
      FriendEntry f = items.get(i);
      if (f != null) {
        String id = f.getFriendId();
        if (id != null && id.equals(userId)) {
          return i;
        }
      }
    }
    return -1;
  }

  public void removeFriend(String userId) {
    if (userId != null) {
      removeFromSection(userId, FriendListSectionKey.NEW_FRIENDS);
      removeFromSection(userId, FriendListSectionKey.FAVORITE);
      removeFromSection(userId, FriendListSectionKey.FRIENDS);
    }
  }

  abstract void setLoading(boolean loading);

  public abstract void onDataChanged();


  static class FriendSection {

    final ArrayList<FriendEntry> friends;

    final String title;

    FriendSection(FriendListSectionKey key) {
      // The title is resolved once, from the application context, when the section is created.
      this.title = ApiManager.getAppContext().getResources().getString(key.titleResId);
      this.friends = new ArrayList<>();
    }
  }

  static abstract class ItemHolder extends RecyclerView.ViewHolder {
    ItemHolder(View itemView) {
      super(itemView);
    }

    public void bind(Object data) {

    }
  }

  private static class SectionHeaderHolder extends ItemHolder {

    final TextView titleView;

    final TextView counterView;

    final EnumMap<FriendListSectionKey, FriendSection> sections;

    SectionHeaderHolder(View itemView, EnumMap<FriendListSectionKey, FriendSection> sections) {
      super(itemView);
      this.titleView = (TextView) itemView.findViewById(R.id.section_name);
      this.counterView = (TextView) itemView.findViewById(R.id.section_counter);
      this.sections = sections;
    }

    @Override
    public void bind(Object data) {
      // Data of any other type is ignored, leaving the views as they were.
      if (data instanceof FriendListSectionKey) {
        FriendListSectionKey key = (FriendListSectionKey) data;
        FriendSection s = sections.get(key);
        titleView.setText(s.title);
        // The counter shows the section's size at bind time, and its colour comes from the section
        // key.
        counterView.setText(String.valueOf(s.friends.size()));
        counterView.setTextColor(key.color);
      }
    }
  }

  private static class FriendHolder extends ItemHolder {

    private final View itemView;

    private final UserProfileImageView profileImage;

    final TextView nameView;

    private final View newIndicator;

    private final WeakReference<Activity> activityRef;


    FriendHolder(View itemView, WeakReference<Activity> activityRef) {
      super(itemView);
      this.itemView = itemView;
      this.profileImage = (UserProfileImageView) itemView.findViewById(R.id.friend_profile_image);
      this.nameView = (TextView) itemView.findViewById(R.id.friend_name);
      this.newIndicator = itemView.findViewById(R.id.new_indicator);
      this.activityRef = activityRef;
    }

    @Override
    public void bind(Object data) {
      if (data instanceof FriendEntry) {
        FriendEntry friend = (FriendEntry) data;
        profileImage.setProfile(friend, 1, ProfileImages.getProfileImageResource(friend.getGender(), EmptyProfileImageType.NORMAL));
        nameView.setText(friend.getSimpleName());
        newIndicator.setVisibility(friend.isRecentlyAdded() ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind so a recycled view opens the friend it currently
        // shows rather than the one it was first bound to.
        itemView.setOnClickListener(v -> {
          Activity a = activityRef.get();
          if (a != null) {
            a.startActivity(ProfilePopupActivity.createIntent(a, new ProfilePopupActivity.ProfilePopupContext(friend, ProfilePopupActivity.Referrer.FRIEND_LIST)));
          }
        });
        itemView.setOnLongClickListener(v -> {
          boolean result = false;
          // If the activity is gone, the long click returns false and the event is not consumed.
          if (activityRef.get() != null) {
            FriendBlockDialogs.showFriendMenu(activityRef.get(), friend.getFriendId(), friend.getSimpleName(), friend.isNonBlockable(), true);
            result = true;
          }
          return result;
        });
      }
    }
  }

  static class FooterHolder extends ItemHolder {
    FooterHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * An inner class, so each task holds a reference to its adapter; onResult forwards both the
   * exception and the list unchanged to onLoaded.
   */
  abstract class FriendsLoadTask extends UnauthenticatedAsyncTask<Void, Void, List<FriendEntry>> {

    final boolean forceRefresh;

    final ArrayList<FriendEntry> cachedFriends;

    FriendsLoadTask(boolean forceRefresh, ArrayList<FriendEntry> cachedFriends) {
      this.forceRefresh = forceRefresh;
      this.cachedFriends = cachedFriends;
    }

    @Override
    protected void onResult(Exception exc, List<FriendEntry> friendEntries) {
      onLoaded(exc, friendEntries);
    }

    protected abstract void onLoaded(Exception exc, List<FriendEntry> friendEntries);
  }

  class SearchHolder extends ItemHolder {

    final View searchBar;

    SearchHolder(View searchBar) {
      super(searchBar);
      this.searchBar = searchBar.findViewById(R.id.searchBar);

    }
  }

  enum FriendListSectionKey {
    /**
     * The NEW_FRIENDS colour is read once, when the enum is initialised, and is not refreshed
     * afterwards.
     */
    NEW_FRIENDS(R.string.friendlist_section_new_friends, FriendCountColors.getNewFriendCount()),
    FAVORITE(R.string.friendlist_section_favorites, Color.BLACK),
    FRIENDS(R.string.friendlist_section_friends, Color.BLACK);

    private final int titleResId;
    public final int color;

    FriendListSectionKey(int titleResId, int colorNoNotification) {
      this.titleResId = titleResId;
      this.color = colorNoNotification;
    }
  }
}
