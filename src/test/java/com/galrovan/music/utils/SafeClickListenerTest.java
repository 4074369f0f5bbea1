/*
 * Checks that SafeClickListener passes one click through, drops a second click made at once, and
 * lets a click through again once 600 ms have passed on the paused main looper's clock.
 */
package com.galrovan.music.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeClickListenerTest {

    @Test
    public void safeClickIgnoresAQuickSecondTap() {
        // A one-element array, so the anonymous listener can change the count.
        int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);
        // Advances Robolectric's clock, which gives the same result as waiting 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
