/*
 * Turns layout resource ids into binding objects for the data binding runtime. The constructor
 * resolves every pair in BINDINGS by reflection, all at once, into a SparseArray keyed by layout
 * id, and every later call reads only that array, so an instance must exist before any lookup.
 * getDataBinder checks that the root view's tag names the same layout, then calls the binding's
 * (DataBindingComponent, View) constructor. getLayoutId maps such a tag back to an id, and
 * convertBrIdToString searches BR's static int fields. A pair whose layout or class cannot be
 * resolved is skipped, so it behaves like a layout without bindings.
 */
package android.databinding;

import android.util.SparseArray;
import android.view.View;

import com.torsano.android.BR;
import com.torsano.android.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * What the data binding compiler would generate for this app: maps each layout to the app's
 * binding class in com.torsano.databinding, so DataBindingUtil.inflate / setContentView / bind
 * give those classes.
 * <p>
 * The table names classes and layouts rather than referring to them, and looks them up on first
 * use, so a binding class (or its layout) that is not part of the build yet is just not found:
 * DataBindingUtil then returns null for that layout, as it does for a layout without bindings.
 */
class DataBinderMapper {

    /** Lowest SDK the bindings are built for (checked by ViewDataBinding). */
    final static int TARGET_MIN_SDK = 16;

    /** Layout name (its tag is "layout/NAME_0") and binding class. */
    private static final String[][] BINDINGS = {
            {"activity_abnormal_friendlist", "com.torsano.databinding.ActivityAbnormalFriendlistBinding"},
            {"activity_about", "com.torsano.databinding.AboutActivityBinding"},
            {"activity_about_web_view", "com.torsano.databinding.AboutWebViewActivityBinding"},
            {"activity_auth_notice", "com.torsano.databinding.AuthNoticeBinding"},
            {"activity_birth_year_input", "com.torsano.databinding.BirthYearInputBinding"},
            {"activity_friend_list", "com.torsano.databinding.FriendListBinding"},
            {"activity_gem_shop", "com.torsano.databinding.GemShopBinding"},
            {"activity_image_fullscreen", "com.torsano.databinding.ImageFullscreenBinding"},
            {"activity_invite_by_sms", "com.torsano.databinding.InviteBySmsBinding"},
            {"activity_invite_friends", "com.torsano.databinding.InviteFriendsBinding"},
            {"activity_message_room", "com.torsano.databinding.MessageRoomBinding"},
            {"activity_notification", "com.torsano.databinding.NotificationBinding"},
            {"activity_profile_image_upload", "com.torsano.databinding.ProfileImageUploadBinding"},
            {"activity_profile_popup", "com.torsano.databinding.ProfilePopupBinding"},
            {"activity_search_friend_list", "com.torsano.databinding.SearchFriendListBinding"},
            {"activity_user_name_input", "com.torsano.databinding.UserNameInputBinding"},
            {"activity_user_profile_edit", "com.torsano.databinding.UserProfileEditBinding"},
            {"fragment_chat_match", "com.torsano.databinding.FragmentChatMatchBinding"},
            {"fragment_chat_mirror", "com.torsano.databinding.FragmentChatMirrorBinding"},
            {"fragment_chat_onboarding_loading", "com.torsano.databinding.ChatOnboardingLoadingBinding"},
            {"fragment_chat_onboarding_playing", "com.torsano.databinding.ChatOnboardingPlayingBinding"},
            {"fragment_chat_waiting", "com.torsano.databinding.ChatWaitingBinding"},
            {"fragment_daily_reward_dialog", "com.torsano.databinding.DailyRewardDialogBinding"},
            {"fragment_friend_list", "com.torsano.databinding.FragmentFriendListBinding"},
            {"fragment_gender_filter", "com.torsano.databinding.GenderFilterBinding"},
            {"fragment_gender_tip_dialog", "com.torsano.databinding.GenderTipDialogBinding"},
            {"fragment_history", "com.torsano.databinding.FragmentHistoryBinding"},
            {"fragment_message_room_list", "com.torsano.databinding.FragmentMessageRoomListBinding"},
            {"fragment_notification_list_dialog", "com.torsano.databinding.FragmentNotificationListDialogBinding"},
            {"fragment_suggest_report", "com.torsano.databinding.FragmentSuggestReportBinding"},
            {"item_filter", "com.torsano.databinding.ItemFilterBinding"},
            {"item_history", "com.torsano.databinding.ItemHistoryBinding"},
            {"item_notification_list", "com.torsano.databinding.NotificationListItemBinding"},
            {"item_sticker", "com.torsano.databinding.StickerItemBinding"},
            {"layout_chat", "com.torsano.databinding.ChatLayoutBinding"},
            {"layout_signup", "com.torsano.databinding.SignupLayoutBinding"},
            {"layout_validatable_edit_text", "com.torsano.databinding.ValidatableEditTextBinding"},
            {"layout_videochat", "com.torsano.databinding.VideoChatLayoutBinding"},
    };

    /**
     * Filled only in the constructor. An id absent here has no binding, and get returns null for
     * it.
     */
    private final SparseArray<Constructor<? extends ViewDataBinding>> constructors = new SparseArray<>();

    public DataBinderMapper() {
        for (String[] entry : BINDINGS) {
            // layoutId returns 0 when R.layout has no field of that name, and 0 is never a valid
            // Android resource id, so 0 also serves as "not found".
            int layoutId = layoutId(entry[0]);
            Constructor<? extends ViewDataBinding> constructor = constructor(entry[1]);
            // Both lookups must succeed. A pair with either half missing is dropped without
            // failing the rest of the table.
            if (layoutId != 0 && constructor != null) {
                constructors.put(layoutId, constructor);
            }
        }
    }

    private static int layoutId(String name) {
        try {
            // Reads the static int field named after the layout, e.g. "item_history" gives the
            // value of R.layout.item_history. The null receiver works because the field is static.
            return R.layout.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    private static Constructor<? extends ViewDataBinding> constructor(String className) {
        try {
            // Class.forName also loads and initializes the class, so every listed binding class is
            // loaded when the mapper is created, not when its layout is first inflated.
            Class<? extends ViewDataBinding> type = Class.forName(className).asSubclass(ViewDataBinding.class);
            // Only a public constructor taking exactly (DataBindingComponent, View) is accepted. A
            // class without one is skipped like a missing class.
            return type.getConstructor(DataBindingComponent.class, View.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unmapped layout returns null before the view is inspected, so callers get null rather
        // than an exception.
        Constructor<? extends ViewDataBinding> constructor = constructors.get(layoutId);
        if (constructor == null) {
            return null;
        }
        Object tag = view.getTag();
        // The root of a mapped layout must carry its binding tag. An untagged root is treated as
        // an error, not as "no binding".
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Rebuilds the tag from the layout's entry name, e.g. the id of item_history gives
        // "layout/item_history_0". Exact equality is required, so a view inflated from a different
        // layout is rejected.
        String expected = "layout/" + view.getResources().getResourceEntryName(layoutId) + "_0";
        if (!expected.equals(tag)) {
            throw new IllegalArgumentException("The tag for " + expected + " is invalid. Received: " + tag);
        }
        try {
            return constructor.newInstance(bindingComponent, view);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the failure of the binding's own constructor, so a RuntimeException thrown
            // inside it reaches the caller unchanged. Any other cause is wrapped in a
            // RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** No layout of this app is a merge layout, so a group of roots has no binding. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /** The layout id for a binding root's tag "layout/NAME_0", or 0 when it has no binding. */
    int getLayoutId(String tag) {
        // A tag without the "layout/" prefix or the "_0" suffix is not a binding root tag, so it
        // maps to 0 with no reflection at all.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        // Strips the 7-character prefix and the 2-character suffix, e.g. "layout/item_sticker_0"
        // gives "item_sticker". The id is returned only if that layout also resolved to a binding;
        // otherwise the result is 0.
        int layoutId = layoutId(tag.substring("layout/".length(), tag.length() - 2));
        return constructors.get(layoutId) != null ? layoutId : 0;
    }

    /** The property name of a BR id, or null for an unknown id. */
    String convertBrIdToString(int id) {
        // Linear scan of BR's public fields on every call, returning the name of the first static
        // field whose int value equals id.
        for (Field field : BR.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == id) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
