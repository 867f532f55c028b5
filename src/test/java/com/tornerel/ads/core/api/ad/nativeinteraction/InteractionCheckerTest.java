/*
 * Checks InteractionChecker under Robolectric in two ways: impression callbacks driven by
 * app-visibility changes of the activity window, and click listeners registered over a whole view
 * tree.
 */
package com.tornerel.ads.core.api.ad.nativeinteraction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractionCheckerTest {
    /**
     * JUnit builds a new instance, and so a new activity, for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void reportsFirstImpressionThenRepeatsAndHide() {
        final List<String> events = new ArrayList<>();
        FrameLayout container = new FrameLayout(activity);
        // The container becomes the content view so it lives in the window whose visibility
        // appVisible changes.
        activity.setContentView(container);
        new InteractionChecker(activity).registerForImpression(container, new ImpressionListener() {
            @Override
            public void onImpression(boolean first) {
                events.add("impression " + first);
            }

            @Override
            public void onHide() {
                events.add("hide");
            }
        });
        appVisible(true);
        appVisible(false);
        appVisible(true);
        assertEquals("[impression true, hide, impression false]", events.toString());
    }

    /** What the window manager tells a window on a device; Robolectric's window stays app-invisible. */
    private void appVisible(boolean visible) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); // the next frame
    }

    @Test
    public void registersClickListenerOnEveryDescendant() {
        final List<View> clicked = new ArrayList<>();
        FrameLayout root = new FrameLayout(activity);
        LinearLayout group = new LinearLayout(activity);
        TextView leaf = new TextView(activity);
        group.addView(leaf);
        root.addView(group);
        // clicked::add records the view that each click reports.
        new InteractionChecker(activity).registerForClick(root, clicked::add);
        root.performClick();
        group.performClick();
        leaf.performClick();
        assertEquals(Arrays.asList(root, group, leaf), clicked);
    }
}
