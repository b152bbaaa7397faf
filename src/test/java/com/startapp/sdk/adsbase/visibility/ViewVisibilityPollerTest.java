/*
 * Tests the poller's timing and the visibility rule on a 100 × 100 px view inside a live
 * Robolectric activity. The main looper's clock is advanced by hand, so each poll runs only when
 * the test idles past it. Each value the poller reports is recorded in order, and the listener
 * ends polling after a set number of calls.
 */
package com.startapp.sdk.adsbase.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewVisibilityPollerTest {

    private final List<Boolean> updates = new ArrayList<Boolean>();
    private View view;

    @Before
    public void showView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new View(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        // Runs pending main-looper work so the view is laid out before any test measures it.
        idle(0);
    }

    @Test
    public void pollsEvery100MsUntilListenerReturnsFalse() {
        // Nothing is reported at 99 ms and the first result comes at 100 ms. The third call
        // returns false, so the extra 1000 ms adds no update.
        new ViewVisibilityPoller(view, 50, listener(3));
        idle(99);
        assertTrue(updates.isEmpty());
        idle(1);
        assertEquals(Arrays.asList(true), updates);
        idle(100);
        assertEquals(Arrays.asList(true, true), updates);
        idle(1000);
        assertEquals(Arrays.asList(true, true, true), updates);
    }

    @Test
    public void stopEndsPollingWhileListenerReturnsTrue() {
        // This listener never returns false. The 200 ms yield polls at 100 and 200 ms, and only
        // stop() prevents more.
        ViewVisibilityPoller poller = new ViewVisibilityPoller(view, 50, listener(Integer.MAX_VALUE));
        idle(200);
        poller.stop();
        idle(1000);
        assertEquals(2, updates.size());
    }

    @Test
    public void checkerNeedsAShownViewWithEnoughAreaOnScreen() {
        assertFalse(ViewVisibilityChecker.isVisible(null, 0));
        // Half of the view lies beyond the right edge of the screen.
        view.setX(((View) view.getParent()).getWidth() - 50);
        idle(0);
        // 50 of 100 columns are visible: 100 × 50 × 100 = 500000 ≥ 40 × 10000, but < 60 × 10000.
        assertTrue(ViewVisibilityChecker.isVisible(view, 40));
        assertFalse(ViewVisibilityChecker.isVisible(view, 60));
        view.setVisibility(View.GONE);
        idle(0);
        // GONE makes isShown() false, so even a 0 % threshold fails.
        assertFalse(ViewVisibilityChecker.isVisible(view, 0));
    }

    private ViewVisibilityPoller.UpdateListener listener(final int calls) {
        return new ViewVisibilityPoller.UpdateListener() {
            @Override
            public boolean onUpdate(boolean isVisible) {
                updates.add(isVisible);
                // Returns false on call number `calls`, which ends polling.
                return updates.size() < calls;
            }
        };
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
