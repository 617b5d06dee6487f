/*
 * Checks the UI layer on a Robolectric Activity that setUp gives an AppCompat theme and uses to
 * start Fresco once per process. One test walks the generated binding classes by layout name,
 * inflating each through DataBindingUtil and reading its View fields by reflection. Two tests run
 * the text filters directly through InputFilter.filter. The last puts a ValidatableEditText on
 * screen, gives it a validator, and idles the main looper after each setText before reading its
 * error view and completion stream.
 */
package com.torsano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.torsano.android.R;
import com.torsano.widget.CharBlacklistFilter;
import com.torsano.widget.LowercaseFilter;
import com.torsano.widget.ValidatableEditText;
import com.torsano.widget.ValidationResult;
import com.torsano.widget.Validator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import io.reactivex.Single;

import static org.robolectric.Shadows.shadowOf;

/**
 * Layer 3: every binding class that is part of the build inflates its layout through
 * DataBindingUtil and finds all its views; the input filters and ValidatableEditText keep their
 * rules.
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
     * Rebuilt before each test; it is the context for all inflation and views.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // SoLoader (started by Fresco) looks for the app's native library folder.
        activity.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // Fresco keeps its setup in static state shared by every test in the process, so it is
        // started only the first time.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(activity.getApplicationContext());
        }
    }

    @Test
    public void everyBindingInflatesAndFindsItsViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String name : BINDING_LAYOUTS) {
            // Maps a layout name to its R.layout id by reflection; a name missing from R throws
            // NoSuchFieldException and fails the test.
            int layoutId = R.layout.class.getField(name).getInt(null);
            // The FrameLayout lends layout parameters to the root without the root being attached
            // to it.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, new FrameLayout(activity), false);
            assertNotNull(name + " gives no binding", binding);
            // A binding outside com.torsano.databinding would mean no generated class served this
            // layout.
            assertTrue(name + ": " + binding.getClass(), binding.getClass().getName().startsWith("com.torsano.databinding."));
            // Only the binding's own instance fields of a View type are checked. Each must be
            // non-null, which shows every view the binding holds was found in the inflated layout.
            for (Field field : binding.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                assertNotNull(name + "." + field.getName() + " not found", field.get(binding));
            }
            // Looking the binding up from its root view must give back the same instance.
            assertEquals(binding, DataBindingUtil.getBinding(binding.getRoot()));
        }
    }

    @Test
    public void allowedCharsFilterKeepsOnlyListedChars() {
        CharBlacklistFilter filter = new CharBlacklistFilter("ab");
        // Only a and b are kept, so "axb" becomes "ab".
        assertEquals("ab", filter.filter("axb", 0, 3, new SpannableString(""), 0, 0).toString());
        // Nothing to drop: the source is kept as it is.
        assertNull(filter.filter("abba", 0, 4, new SpannableString(""), 0, 0));
    }

    @Test
    public void lowercaseFilterLowersUppercaseOnly() {
        LowercaseFilter filter = new LowercaseFilter();
        // Uppercase B and C are lowered while the digit passes, so "aBC1" becomes "abc1". Input
        // that is already lowercase returns null, which under InputFilter leaves the source as
        // typed.
        assertEquals("abc1", filter.filter("aBC1", 0, 4, new SpannableString(""), 0, 0).toString());
        assertNull(filter.filter("abc", 0, 3, new SpannableString(""), 0, 0));
    }

    @Test
    public void validatableEditTextShowsTheValidatorsError() {
        ValidatableEditText field = new ValidatableEditText(activity);
        activity.setContentView(field);
        // The error text view lives inside the ValidatableEditText, so it is looked up from the
        // field.
        TextView errorText = field.findViewById(R.id.error_text);
        // The checker gets the context, the text and a progress stream, and answers with a Single;
        // here any text under three characters fails.
        field.setValidator(new Validator((context, text, progress) ->
                Single.just(text.length() < 3
                        ? new ValidationResult(false, "too short")
                        : new ValidationResult(true, null))));
        // A one-slot array lets the lambda record the last completion value; it stays null until
        // one arrives.
        Boolean[] completed = new Boolean[1];
        field.observeValidationCompleted().subscribe(value -> completed[0] = value);

        field.setText("ab");
        // Running the main looper's queued work lets the validation result reach the views before
        // they are read.
        shadowOf(activity.getMainLooper()).idle();
        // "ab" has two characters, under three, so the error shows with the validator's message
        // and completion reports false.
        assertEquals(View.VISIBLE, errorText.getVisibility());
        assertEquals("too short", errorText.getText().toString());
        assertEquals(Boolean.FALSE, completed[0]);

        field.setText("abcd");
        shadowOf(activity.getMainLooper()).idle();
        // "abcd" has four characters, so the error view is hidden with GONE and completion reports
        // true.
        assertEquals(View.GONE, errorText.getVisibility());
        assertEquals(Boolean.TRUE, completed[0]);
    }
}
