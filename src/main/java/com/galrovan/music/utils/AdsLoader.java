/*
 * Moves an ad view into a container, first detaching it from any earlier parent, since a view can
 * have only one.
 */
package com.galrovan.music.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places a loaded ad view into a screen's container.
 */
public class AdsLoader {

    /**
     * Moves adView into container and shows it; a null adView (no ad loaded) changes nothing.
     */
    public static void addAdView(ViewGroup container, View adView) {
        if (adView == null) return;
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The container is emptied so it holds only the ad.
        container.removeAllViews();
        container.addView(adView);
        adView.setVisibility(View.VISIBLE);
    }
}
