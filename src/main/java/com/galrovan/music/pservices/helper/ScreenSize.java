/*
 * Reads the current display size in pixels from the resources' display metrics.
 */
package com.galrovan.music.pservices.helper;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Size of the device screen.
 */
public class ScreenSize {

    /**
     * @return the screen's width (x) and height (y) in pixels.
     */
    public static Point getSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The values follow the current orientation, so x and y swap when the screen rotates.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
