package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

/**
 * Helper class to decide whether a view is visible enough.
 */
public final class ViewVisibilityChecker {

    /**
     * @param view The view to check; null once the view has been collected.
     * @param minVisibility The minimal share of the view's area, in percent, that must be on screen.
     * @return {@code true} when the view is shown and at least minVisibility percent of it is on screen.
     */
    public static boolean isVisible(View view, int minVisibility) {
        if (view == null || !view.isShown()) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        Rect rect = new Rect();
        // An empty view never counts as visible, even at minVisibility 0.
        if (area <= 0 || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Compares without division: a 100x100 view with 50x100 on screen gives 500000 against
        // 400000 at 40 percent (true) and 600000 at 60 (false).
        return 100L * rect.width() * rect.height() >= minVisibility * area;
    }
}
