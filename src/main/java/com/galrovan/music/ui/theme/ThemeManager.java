/*
 * Singleton that builds the theme list once per application context. It keeps the current theme in
 * memory and as JSON in the preferences. init must run before getInstance, which otherwise returns
 * null. setCurrentTheme updates both copies, and the constructor restores the stored theme.
 */
package com.galrovan.music.ui.theme;

import android.content.Context;

import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the fifteen app themes (in the order of ThemeAdapter's drawables) and the current one,
 * which is kept as JSON in the preference ThemeAdapter reads. The last theme, random, takes the
 * colours of one of the others each time it is applied.
 */
public class ThemeManager {
    private static final String PREF_THEME = "galrovan.team.music.playerTHEME_NEWSELECTED";
    private static final String RANDOM = "theme_random";
    private static ThemeManager instance;

    private final Context context;
    private final Gson gson = new Gson();
    private final List<Theme> themes = new ArrayList<>();
    private Theme currentTheme;

    private ThemeManager(Context context) {
        this.context = context;
        // Primary and secondary gradient colours, one row per entry of names below, matched by
        // index.
        int[][] colors = {
                {0xFF263238, 0xFF37474F}, {0xFF1A237E, 0xFF3949AB}, {0xFF004D40, 0xFF00796B},
                {0xFF4A148C, 0xFF7B1FA2}, {0xFF880E4F, 0xFFAD1457}, {0xFF7F0000, 0xFFB71C1C},
                {0xFF1B5E20, 0xFF388E3C}, {0xFF3E2723, 0xFF5D4037}, {0xFF0D47A1, 0xFF1976D2},
                {0xFF006064, 0xFF00838F}, {0xFFBF360C, 0xFFD84315}, {0xFF212121, 0xFF424242},
                {0xFF311B92, 0xFF512DA8}, {0xFF33691E, 0xFF558B2F}};
        String[] names = {"theme_0", "theme_1", "theme_2", "theme_3", "theme_4", "theme_5", "theme_6",
                "theme_7", "theme_8", "theme_9", "theme_11", "theme_12", "theme_13", "theme_14"};
        for (int i = 0; i < names.length; i++) {
            themes.add(new Theme(names[i], colors[i][0], colors[i][1]));
        }
        // The random theme comes last, which setCurrentTheme relies on when it picks.
        themes.add(new Theme(RANDOM, 0xFF263238, 0xFF37474F));
        // When nothing is stored, the default string is the first theme's JSON, so a fresh install
        // starts with that theme.
        currentTheme = gson.fromJson(SharedPreference.getString(context, PREF_THEME, gson.toJson(themes.get(0))), Theme.class);
    }

    /**
     * Loads the themes and the stored current theme; again when the application is a new one.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context rebuilds the instance when a new application
        // brings a new context, as each Robolectric test does.
        if (instance == null || instance.context != app) {
            instance = new ThemeManager(app);
        }
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Makes the theme current and stores it. Random is stored under its own name with the colours
     * of a theme picked now.
     */
    public void setCurrentTheme(Theme theme) {
        if (RANDOM.equals(theme.name)) {
            // nextInt(size - 1) leaves out the last index. With 15 themes it gives 0 to 13, so
            // random never picks itself.
            Theme picked = themes.get(new Random().nextInt(themes.size() - 1));
            // The stored theme keeps the RANDOM name with the picked colours, so it can still be
            // recognised as random.
            theme = new Theme(RANDOM, picked.backgroundPrimary, picked.backgroundSecondary);
        }
        currentTheme = theme;
        SharedPreference.setString(context, PREF_THEME, gson.toJson(theme));
    }
}
