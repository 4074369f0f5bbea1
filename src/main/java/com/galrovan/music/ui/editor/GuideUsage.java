/*
 * Stores two values in a private preferences file. The dialog writes them through countShow and
 * disable, which only this package can call. Other callers read isDisabled and getShowCount to
 * decide whether to show the guide.
 */
package com.galrovan.music.ui.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers how often the editor's guide showed itself and whether the user turned it off.
 */
public class GuideUsage {
    private static final String PREFS = "editor_guide";
    private static final String KEY_DISABLED = "disabled";
    private static final String KEY_SHOW_COUNT = "show_count";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isDisabled(Context context) {
        return prefs(context).getBoolean(KEY_DISABLED, false);
    }

    public static int getShowCount(Context context) {
        return prefs(context).getInt(KEY_SHOW_COUNT, 0);
    }

    static void countShow(Context context) {
        // Reads the count, then writes it plus one. apply updates the in-memory value at once, so
        // a read right after sees the new count.
        prefs(context).edit().putInt(KEY_SHOW_COUNT, getShowCount(context) + 1).apply();
    }

    static void disable(Context context) {
        // Nothing in this class turns the guide back on.
        prefs(context).edit().putBoolean(KEY_DISABLED, true).apply();
    }
}
