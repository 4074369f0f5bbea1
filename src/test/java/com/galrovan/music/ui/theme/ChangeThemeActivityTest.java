/*
 * Robolectric tests of the theme screen. open() builds the main activity, clicks its theme menu
 * item and builds ChangeThemeActivity from the intent that main started, then lays out the grid. A
 * chosen theme is detected through the two gradient colours of a screen's container background.
 * restart() drops ThemeManager's static instance and calls init again, so the current theme it
 * reports comes from what was saved rather than from memory.
 */
package com.galrovan.music.ui.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.player.PlayerActivity;

import galrovan.team.music.player.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChangeThemeActivityTest {
    /**
     * Kept so that a test can pause and resume the main screen after saving.
     */
    private ActivityController<MainActivity> main;

    /** Opens the theme screen from the main menu; its grid laid out. */
    private ChangeThemeActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_change_theme);
        ChangeThemeActivity activity = Robolectric.buildActivity(ChangeThemeActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        layout(grid(activity));
        return activity;
    }

    /**
     * Grid children exist only after layout, so this runs after open and after every click.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
    }

    private static RecyclerView grid(ChangeThemeActivity activity) {
        return activity.findViewById(R.id.rv_themes);
    }

    private static View tick(ChangeThemeActivity activity, int position) {
        // Treats the child index as the adapter position, which holds here because nothing scrolls
        // the grid.
        return grid(activity).getChildAt(position).findViewById(R.id.rbSelected);
    }

    private static void assertBackground(Theme theme, View view) {
        // The background is a GradientDrawable with the primary colour first and the secondary
        // colour second.
        assertArrayEquals(new int[]{theme.backgroundPrimary, theme.backgroundSecondary},
                ((GradientDrawable) view.getBackground()).getColors());
    }

    /** ThemeManager as a new process builds it. */
    private static ThemeManager restart() {
        // Clearing the static "instance" field means the next init runs without the instance held
        // in memory.
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        ThemeManager.init(RuntimeEnvironment.getApplication());
        return ThemeManager.getInstance();
    }

    @Test
    public void saveAppliesTheChosenThemeEverywhereAndKeepsIt() {
        ChangeThemeActivity activity = open();
        List<Theme> themes = ThemeManager.getInstance().getThemes();
        // 15 themes in 3 columns, with theme 0 ticked at first.
        assertEquals(15, grid(activity).getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid(activity).getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, tick(activity, 0).getVisibility());
        assertEquals(View.GONE, tick(activity, 4).getVisibility());

        // The click moves the tick, and laying out again rebinds the rows so both ticks can be
        // read.
        grid(activity).getChildAt(4).performClick();
        layout(grid(activity));
        assertEquals(View.VISIBLE, tick(activity, 4).getVisibility());
        assertEquals(View.GONE, tick(activity, 0).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(activity.isFinishing());
        assertBackground(themes.get(4), activity.findViewById(com.utility.R.id.container));
        // Pausing and resuming main lets it apply the saved theme on resume.
        main.pause().resume();
        assertBackground(themes.get(4), main.get().findViewById(com.utility.R.id.container));
        assertBackground(themes.get(4), Robolectric.buildActivity(PlayerActivity.class).setup().get()
                .findViewById(com.utility.R.id.container));
        // After restart the saved choice, theme 4, is current, and a newly opened theme screen
        // ticks it.
        assertEquals(themes.get(4), restart().getCurrentTheme());
        assertEquals(View.VISIBLE, tick(open(), 4).getVisibility());
    }

    @Test
    public void backWithoutSaveKeepsTheTheme() {
        ChangeThemeActivity activity = open();
        grid(activity).getChildAt(2).performClick();
        activity.onBackPressed();
        // Theme 2 was only clicked, never saved, so the default theme 0 is still current after
        // restart.
        assertEquals(ThemeManager.getInstance().getThemes().get(0), restart().getCurrentTheme());
    }

    @Test
    public void randomTakesTheColoursOfAnotherTheme() {
        ThemeManager.init(RuntimeEnvironment.getApplication());
        List<Theme> themes = ThemeManager.getInstance().getThemes();
        // Index 14 is the random theme; after restart it is named theme_random and has the colours
        // of one of themes 0 to 13.
        ThemeManager.getInstance().setCurrentTheme(themes.get(14));
        Theme current = restart().getCurrentTheme();
        assertEquals("theme_random", current.name);
        boolean found = false;
        // subList(0, 14) leaves out the random theme itself.
        for (Theme theme : themes.subList(0, 14)) {
            found |= theme.backgroundPrimary == current.backgroundPrimary
                    && theme.backgroundSecondary == current.backgroundSecondary;
        }
        assertTrue(found);
    }
}
