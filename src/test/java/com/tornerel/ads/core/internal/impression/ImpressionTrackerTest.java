/*
 * Checks that ImpressionTracker records a tracked view's impression once the view is shown in an
 * activity window, and records it only once across two visibility rounds.
 */
package com.tornerel.ads.core.internal.impression;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImpressionTrackerTest {

    @Test
    public void recordsTheFirstImpressionOfAShownView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout adView = new FrameLayout(activity);
        final ImpressionTracker tracker = new ImpressionTracker(activity);
        final List<View> impressed = new ArrayList<>();
        tracker.track(adView, new SimpleImpressionInterface() {
            @Override
            public void recordImpression(View view) {
                // The tracker is destroyed from its own callback; the list holding adView a single
                // time shows the second round recorded nothing.
                tracker.destroy();
                impressed.add(view);
            }
        });
        // The view is tracked before it joins the window.
        activity.setContentView(adView);
        // Robolectric's windows never report themselves visible, so the test does.
        for (int i = 0; i < 2; i++) {
            adView.dispatchWindowVisibilityChanged(View.INVISIBLE);
            adView.dispatchWindowVisibilityChanged(View.VISIBLE);
            // One second of Robolectric time per round lets the tracker's checks run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(Arrays.asList((View) adView), impressed);
    }
}
