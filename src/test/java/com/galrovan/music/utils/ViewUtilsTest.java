package com.galrovan.music.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void durationsAndProgress() {
        assertEquals("0:00", ViewUtils.formatDuration(999));
        assertEquals("3:05", ViewUtils.formatDuration(185000));
        assertEquals("1:02:03", ViewUtils.formatDuration(3723000));
        assertEquals(25, ViewUtils.getProgressPercent(30000, 120000));
        assertEquals(0, ViewUtils.getProgressPercent(30000, 0));
    }

    @Test
    public void safeClickIgnoresAQuickSecondTap() {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void adViewGoesIntoItsContainerAndNoAdLeavesItEmpty() {
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        AdsLoader.addAdView(container, null);
        assertEquals(0, container.getChildCount());
        View ad = new View(RuntimeEnvironment.getApplication());
        ad.setVisibility(View.GONE);
        AdsLoader.addAdView(container, ad);
        assertEquals(ad, container.getChildAt(0));
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
