/*
 * Tests UI pieces on their own under RobolectricTestRunner, with a plain Activity built in setUp,
 * given an AppCompat theme and with Fresco initialised. It covers data binding inflation for each
 * listed layout, the input filters, ValidatableEditText's error display, two list adapters fed by
 * PublishSubjects, TopPositionMapper's coordinate mapping and FlowLayout's line limit. The adapter
 * tests swap the RxJava io scheduler for trampoline through quickDiffs, and resetSchedulers clears
 * that hook after every test so it can't carry over. Views are measured and laid out by hand at
 * fixed sizes, and queued main-thread work is run with idle, so each result can be read at once.
 */
package com.torsano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramezo.api.dto.AttractedUserInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.torsano.android.R;
import com.torsano.base.optional.Optional;
import com.torsano.model.HistoryInfo;
import com.torsano.ui.friend.AttractedUserAdapter;
import com.torsano.ui.history.HistoryAdapter;
import com.torsano.ui.match.ChatInputDialogFragment;
import com.torsano.ui.match.TopPositionMapper;
import com.torsano.widget.ChatInputView;
import com.torsano.widget.FlowLayout;
import com.torsano.widget.CharBlacklistFilter;
import com.torsano.widget.LowercaseFilter;
import com.torsano.widget.ValidatableEditText;
import com.torsano.widget.ValidationResult;
import com.torsano.widget.Validator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Layer 3: every binding class that is part of the build inflates its layout through
 * DataBindingUtil and finds all its views; the input filters and ValidatableEditText keep their
 * rules; the list adapters follow lists that come quickly; the chat input's top is mapped.
 */
@RunWith(RobolectricTestRunner.class)
public class UiLayerTest {

    /** Layouts of the binding classes in the build (see DataBinderMapper). */
    private static final String[] BINDING_LAYOUTS = {
            "fragment_daily_reward_dialog", "activity_gem_shop", "activity_image_fullscreen",
            "fragment_message_room_list", "fragment_notification_list_dialog", "fragment_suggest_report",
            "item_history", "item_notification_list", "layout_validatable_edit_text",
    };

    /**
     * A fresh plain Activity for each test, whose content the tests replace with the view under
     * test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // The theme is set after setup, before any view is built, so the widgets that need
        // AppCompat attributes can resolve them.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // SoLoader (started by Fresco) looks for the app's native library folder.
        activity.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // Fresco's initialisation applies to the whole process, so it runs only once across all
        // tests.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(activity.getApplicationContext());
        }
    }

    @Test
    public void everyBindingInflatesAndFindsItsViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String name : BINDING_LAYOUTS) {
            // Each layout id is looked up by name on R.layout through reflection, so a misspelt
            // name throws NoSuchFieldException.
            int layoutId = R.layout.class.getField(name).getInt(null);
            // Inflated against a new FrameLayout without attaching, so layout params resolve while
            // the view stays detached.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, new FrameLayout(activity), false);
            assertNotNull(name + " gives no binding", binding);
            assertTrue(name + ": " + binding.getClass(), binding.getClass().getName().startsWith("com.torsano.databinding."));
            for (Field field : binding.getClass().getDeclaredFields()) {
                // Only instance fields of a View type are checked, so static fields and non-view
                // fields are skipped.
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                // A null field means the layout has no view with the id the binding expects.
                assertNotNull(name + "." + field.getName() + " not found", field.get(binding));
            }
            // getBinding on the root must return this same binding, which shows the binding is
            // tagged on its root.
            assertEquals(binding, DataBindingUtil.getBinding(binding.getRoot()));
        }
    }

    @Test
    public void allowedCharsFilterKeepsOnlyListedChars() {
        // Given "ab", the filter keeps only a and b, so "axb" over 0 to 3 becomes "ab".
        CharBlacklistFilter filter = new CharBlacklistFilter("ab");
        assertEquals("ab", filter.filter("axb", 0, 3, new SpannableString(""), 0, 0).toString());
        // Nothing to drop: the source is kept as it is.
        assertNull(filter.filter("abba", 0, 4, new SpannableString(""), 0, 0));
    }

    @Test
    public void lowercaseFilterLowersUppercaseOnly() {
        LowercaseFilter filter = new LowercaseFilter();
        // Only letters change, so "aBC1" becomes "abc1", and the already lowercase "abc" gives
        // null because there is nothing to change.
        assertEquals("abc1", filter.filter("aBC1", 0, 4, new SpannableString(""), 0, 0).toString());
        assertNull(filter.filter("abc", 0, 3, new SpannableString(""), 0, 0));
    }

    @Test
    public void validatableEditTextShowsTheValidatorsError() {
        ValidatableEditText field = new ValidatableEditText(activity);
        activity.setContentView(field);
        TextView errorText = field.findViewById(R.id.error_text);
        // Text under 3 characters fails with "too short", and anything longer passes with no
        // message.
        field.setValidator(new Validator((context, text, progress) ->
                Single.just(text.length() < 3
                        ? new ValidationResult(false, "too short")
                        : new ValidationResult(true, null))));
        // A one-element array lets the lambda record the latest completion value, which stays null
        // until validation emits.
        Boolean[] completed = new Boolean[1];
        field.observeValidationCompleted().subscribe(value -> completed[0] = value);

        field.setText("ab");
        // Running the main looper's queued work lets the validation result reach the view before
        // the checks.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, errorText.getVisibility());
        assertEquals("too short", errorText.getText().toString());
        assertEquals(Boolean.FALSE, completed[0]);

        // Four characters pass, so the error text hides and completion reports TRUE.
        field.setText("abcd");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, errorText.getVisibility());
        assertEquals(Boolean.TRUE, completed[0]);
    }

    /** The row count that an adapter's change notices add up to, as a RecyclerView follows them. */
    private static int[] followRowCount(RecyclerView.Adapter<?> adapter) {
        // Starts from the current count, adds each inserted range and subtracts each removed one,
        // and resets to getItemCount on a full onChanged. Moves and item changes leave it
        // untouched, so if an adapter's notices disagree with its count, rows[0] drifts and the
        // test's check catches it.
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { rows[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { rows[0] -= count; }
        });
        // The caller keeps the array and reads rows[0] after each change.
        return rows;
    }

    /** The diff runs where it is asked for, so its result waits on the main thread as a fast diff's does. */
    private static void quickDiffs() {
        // The hook lasts until resetSchedulers runs after the test, so a test that calls this
        // needs no cleanup of its own.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetSchedulers() {
        // Clears every RxJava plugin hook, including the io handler that quickDiffs sets.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        // An exact 480x1600 measure and layout make a RecyclerView create and place its rows even
        // without a window pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static List<AttractedUserInfo> users(String... names) {
        List<AttractedUserInfo> users = new ArrayList<>();
        for (String name : names) {
            // Each id is "id-" plus the name, so the same name in two lists gives the same id.
            users.add(new AttractedUserInfo("id-" + name, name, "female", null, null, null, 0, 20, "PROFILE_VIEWED", new Date(), null, null));
        }
        return users;
    }

    @Test
    public void attractedUsersFollowListsThatComeQuicklyAndAClickTakesTheRowShown() {
        quickDiffs();
        PublishSubject<List<AttractedUserInfo>> lists = PublishSubject.create();
        List<String> clicked = new ArrayList<>();
        AttractedUserAdapter adapter = new AttractedUserAdapter(lists, Observable.never(), new AttractedUserAdapter.AttractedUserActionListener() {
            @Override public void onAttractionClicked(AttractedUserInfo user) { clicked.add(user.getSimpleName()); }
            @Override public void onListUpdated() { }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Counting starts after the adapter is attached, from whatever count it has then.
        int[] rows = followRowCount(adapter);

        // The first list is delivered in full, then the next two arrive back to back before the
        // looper runs, so the adapter must settle on three rows with notices that add up to 3.
        lists.onNext(users("a"));
        idle();
        lists.onNext(users("a", "b"));
        lists.onNext(users("a", "b", "c"));
        idle();
        assertEquals(3, adapter.getItemCount());
        assertEquals(3, rows[0]);
        layOut(list);

        // The rows below the removed one move up without being bound again.
        lists.onNext(users("b", "c"));
        idle();
        layOut(list);
        ((AttractedUserAdapter.AttractedUserViewHolder) list.findViewHolderForAdapterPosition(0)).getBinding().rootLayout.performClick();
        assertEquals(Arrays.asList("b"), clicked);
    }

    private static List<HistoryInfo> history(int... userNos) {
        List<HistoryInfo> entries = new ArrayList<>();
        for (int no : userNos) {
            entries.add(new HistoryInfo(no, "match-" + no, null, "name" + no, 20, 0L, null, "0", null, null, null,
                    false, null, null, "female"));
        }
        return entries;
    }

    @Test
    public void historyFollowsListsThatComeQuickly() {
        quickDiffs();
        PublishSubject<List<HistoryInfo>> lists = PublishSubject.create();
        HistoryAdapter adapter = new HistoryAdapter(lists, Observable.never(), new HistoryAdapter.Listener() {
            @Override public void onItemOpened(HistoryInfo item) { }
            @Override public void onItemRemoved(HistoryInfo item) { }
            @Override public void onItemShared(HistoryInfo item) { }
            @Override public void onItemsUpdated() { }
        });
        int[] rows = followRowCount(adapter);

        // As above, one list is delivered, then two arrive back to back before the looper runs.
        lists.onNext(history(1));
        idle();
        lists.onNext(history(1, 2));
        lists.onNext(history(1, 2, 3));
        idle();
        // the count subheader and three entries
        assertEquals(4, adapter.getItemCount());
        // The change notices must add up to the same 4.
        assertEquals(4, rows[0]);
    }

    @Test
    public void chatInputTopIsGivenInTheTargetViewsCoordinatesFromTheFirstValue() {
        FrameLayout screen = new FrameLayout(activity);
        View target = new View(activity);
        screen.addView(target, new FrameLayout.LayoutParams(480, 1600));
        FrameLayout dialogRoot = new FrameLayout(activity);
        FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(480, 600);
        below.topMargin = 100;
        screen.addView(dialogRoot, below);
        ChatInputView input = new ChatInputView(activity);
        // The holder below is built only from dialogRoot, and this id lets it reach the input
        // inside.
        input.setId(R.id.chat_input);
        FrameLayout.LayoutParams inside = new FrameLayout.LayoutParams(480, 100);
        inside.topMargin = 50;
        dialogRoot.addView(input, inside);
        activity.setContentView(screen);
        layOut(screen);

        List<Integer> tops = new ArrayList<>();
        new TopPositionMapper(target).apply(Optional.of(new ChatInputDialogFragment.ChatInputViewHolder(dialogRoot)))
                .subscribe(tops::add);
        // Exactly one value, 150: dialogRoot sits 100 below the screen top and the input 50 inside
        // it, while target sits at 0, so the input's top is 100 + 50 = 150 in target's
        // coordinates.
        assertEquals(Arrays.asList(150), tops);
    }

    @Test
    public void flowLayoutGivesNoRoomToAChildPastItsLastRow() {
        // Holds three 60x20 children with at most two rows.
        FlowLayout flow = new FlowLayout(activity);
        flow.setMaxLines(2);
        View[] children = new View[3];
        for (int i = 0; i < children.length; i++) {
            children[i] = new View(activity);
            flow.addView(children[i], new FlowLayout.FlowLayoutParams(60, 20));
        }
        // At 150 wide, children 0 and 1 share row one (120 wide) and child 2 takes row two. At 100
        // wide, only one fits a row, so child 2 falls on a third row past the limit, after the
        // first pass has already given it room.
        for (int width : new int[]{150, 100}) { // two rows hold all three, then one child a row
            flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            flow.layout(0, 0, width, 100);
        }
        // Child 1 starts the second row, one 20-high row down.
        assertEquals(20, children[1].getTop());
        // A child past the last row must end with zero width, even though the earlier pass laid it
        // out.
        assertEquals(0, children[2].getWidth());
    }
}
