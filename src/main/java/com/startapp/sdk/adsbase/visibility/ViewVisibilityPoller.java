package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Helper class to periodically trigger a callback about the visibility state of a view.
 */
public final class ViewVisibilityPoller {

    public interface UpdateListener {
        /**
         * @param isVisible One of true/false values indicating whether the view is visible enough.
         * @return {@code true} to continue checking the view visibility, {@code false} to stop.
         */
        boolean onUpdate(boolean isVisible);
    }

    private final Handler handler;
    /**
     * Held weakly so polling never keeps the view alive; once collected, get() yields null and the
     * checker receives null.
     */
    private final WeakReference<View> viewRef;
    private final int minVisibility;

    {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The given {@link UpdateListener} will be called on the UI thread until it returns {@code false}.
     *
     * @param minVisibility The preferred minimal visibility threshold, passed to the visibility check.
     */
    public ViewVisibilityPoller(final View view, int minVisibility, final ViewVisibilityPoller.UpdateListener listener) {
        viewRef = new WeakReference<View>(view);
        this.minVisibility = minVisibility;

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener.onUpdate(ViewVisibilityChecker.isVisible(viewRef.get(), ViewVisibilityPoller.this.minVisibility))) {
                    // Reposts itself only while the listener returns true, giving a 100 ms cycle
                    // on the main thread.
                    handler.postDelayed(this, 100L);
                }
            }
        };
        // First check runs 100 ms after construction, not immediately.
        handler.postDelayed(runnable, 100L);
    }

    public final void stop() {
        // Clears every pending callback on this handler, so the polling loop ends even if the
        // listener would keep returning true; each instance owns its own handler.
        handler.removeCallbacksAndMessages(null);
    }
}
