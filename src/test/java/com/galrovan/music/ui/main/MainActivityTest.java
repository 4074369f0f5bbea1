/*
 * Checks the main screen's start-up: it asks for storage permission and leaves the pager empty
 * until the answer, then builds four titled tabs, and its menu starts the theme and exclude
 * screens.
 */
package com.galrovan.music.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.galrovan.music.ui.exclude.ExcludeSongActivity;
import com.galrovan.music.ui.theme.ChangeThemeActivity;
import com.utility.RuntimePermissions;

import galrovan.team.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void asksForStorageThenShowsTheTabsAndItsMenuOpensThemeAndExclude() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        assertEquals(RuntimePermissions.RequestCodePermission, shadow.getLastRequestedPermission().requestCode);
        // No adapter yet: the tabs are only made once permission is granted.
        assertNull(pager.getAdapter());

        // Permissions are granted in the shadow application before the result is delivered by
        // hand, as the system would report them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result echoes the request code and permissions of the last request, each marked
        // granted.
        activity.onRequestPermissionsResult(RuntimePermissions.RequestCodePermission,
                shadow.getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Songs Albums Artists Playlists", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1)
                + " " + pager.getAdapter().getPageTitle(2) + " " + pager.getAdapter().getPageTitle(3));

        shadow.clickMenuItem(R.id.action_change_theme);
        // getNextStartedActivity takes the oldest started intent off the queue, so each check sees
        // the activity of its own menu item.
        assertEquals(ChangeThemeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_exclude_song);
        assertEquals(ExcludeSongActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
