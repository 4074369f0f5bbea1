package com.galrovan.music.utils;

import android.view.View;

/**
 * The ad views the screens place. Nothing serves ads here, so they stay null.
 */
public class AdsHolder {

    /**
     * Shown in the empty state of the lists.
     */
    public static View emptyAdView;
}
