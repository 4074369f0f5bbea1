/*
 * Base click listener that drops taps arriving within half a second of the last accepted one.
 */
package com.galrovan.music.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a tap coming less than MIN_INTERVAL ms after the last one it
 * passed on, so a quick double tap opens a screen only once.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    /**
     * Starting at -500 lets the first tap through: elapsedRealtime is at least 0, so the gap is at
     * least 500.
     */
    private long lastClickTime = -MIN_INTERVAL;

    public abstract void onSafeClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(view);
    }
}
