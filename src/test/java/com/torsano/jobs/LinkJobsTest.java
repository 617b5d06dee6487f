package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.SchemeServiceActivity;
import com.torsano.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J53: an unknown deep link while MainActivity runs opens nothing and leaves the page as it is. */
public class LinkJobsTest extends RestJobsBase {

    private Intent open(MainActivity main, String link) throws Exception {
        SchemeServiceActivity scheme = Robolectric.buildActivity(SchemeServiceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ProgramStartTest.settle();
        Intent fromScheme = shadowOf(scheme).getNextStartedActivity();
        Intent fromMain = shadowOf(main).getNextStartedActivity();
        return fromMain != null ? fromMain : fromScheme;
    }

    @Test
    public void unknownDeepLinkOpensNothing() throws Exception {
        MainActivity main = signedInMain();
        assertNull(open(main, "torsano://nowhere"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
