package com.galrovan.music.ui.settings;

import android.content.Context;

/**
 * Gives a context the app's language. The app keeps no language setting of its own, so every
 * context keeps the device's language.
 */
public class LocaleHelper {

    public static Context wrapContext(Context base) {
        return base;
    }
}
