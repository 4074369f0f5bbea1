/*
 * A 5-row widget that reuses AppWidget_5x2's drawing with its own layout, name, size and row
 * count.
 */
package com.galrovan.music.pservices.appwidgets;

import android.content.Context;

import galrovan.team.music.player.R;

/**
 * The 5x2 widget at 5x5, with the app_widget_5x5 layout.
 */
public class AppWidget_5x5 extends AppWidget_5x2 {

    private static AppWidget_5x5 instance;

    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null)
            instance = new AppWidget_5x5();
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        // 350 x 550 dp with 4 dp corners; at density 2, initDimensions turns this into 700 x 1100
        // px.
        return new int[]{350, 550, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x5";
    }

    @Override
    public int getRows() {
        return 5;
    }
}
