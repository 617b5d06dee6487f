/*
 * Checks that setting a bound property on two view models fires the owner's property-changed
 * callback once per real change, tagged with that property's id. The changes helper registers a
 * recording callback before any setter runs, and each test then compares the ids it collected
 * against an exact list after a sequence of reads and writes.
 */
package com.torsano.base.delegates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.databinding.Observable;

import com.torsano.ui.message.EmptyStateViewModel;
import com.torsano.ui.signup.ProfileViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Property delegates tell their owner's bindings about a change under the property's BR id. */
@RunWith(RobolectricTestRunner.class)
public class DelegateNotifyTest {

    /**
     * The returned list stays live: the callback keeps appending to it, so it must be registered
     * before the setters under test are called. Only the property id is kept; the sender is
     * ignored.
     */
    private static List<Integer> changes(BaseStore owner) {
        List<Integer> ids = new ArrayList<>();
        owner.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                ids.add(propertyId);
            }
        });
        return ids;
    }

    @Test
    public void valueDelegateNotifiesOnlyARealChange() {
        // An Observable that never emits gives the constructor its input without ever pushing a
        // value that could change state during the test.
        ProfileViewModel profile = new ProfileViewModel(io.reactivex.Observable.never());
        List<Integer> ids = changes(profile);
        assertFalse(profile.getUploadCompleted());
        profile.setUploadCompleted(true);
        // Setting the same value again must not notify, so this call adds nothing to ids.
        profile.setUploadCompleted(true);
        assertTrue(profile.getUploadCompleted());
        profile.setUploadCompleted(false);
        // Two entries: one for false to true and one for true to false, with the repeated true
        // left out.
        assertEquals(Arrays.asList(48, 48), ids);
    }

    @Test
    public void subjectBackedDelegateReadsAndNotifiesThroughItsSubject() {
        EmptyStateViewModel empty = new EmptyStateViewModel();
        List<Integer> ids = changes(empty);
        assertFalse(empty.getEmpty());
        empty.setEmpty(true);
        assertTrue(empty.getEmpty());
        // The single change from false to true gives exactly one id, so a read through the subject
        // adds no notification of its own.
        assertEquals(Arrays.asList(12), ids);
    }
}
