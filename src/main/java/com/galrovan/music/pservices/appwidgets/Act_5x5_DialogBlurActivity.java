/*
 * Once the base DialogBlurActivity signals that its service is ready, waits 50 ms and then
 * refreshes 5x5 widgets with two broadcasts. The first carries the app's update action, the name
 * app_widget_5x5 and only the inherited appWidgetId, and reaches only receivers registered at
 * runtime. The second is APPWIDGET_UPDATE sent to AppWidget_5x5 with every placed instance's id,
 * and only when at least one is placed.
 */
package com.galrovan.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.utility.DebugLog;

import galrovan.team.music.player.R;

public class Act_5x5_DialogBlurActivity extends DialogBlurActivity{
    @Override
    protected void onServiceReady() {
        // The Handler uses the current thread's looper, so the refresh runs on this thread 50 ms
        // later.
        new Handler().postDelayed(() -> {
            try {
                Intent updateWidget = new Intent("galrovan.team.music.player.appwidgetupdate");
                updateWidget.putExtra("galrovan.team.music.playerapp_widget_name", "app_widget_5x5");
                updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                updateWidget.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                context.sendBroadcast(updateWidget);

                Intent intent = new Intent(context, AppWidget_5x5.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(new ComponentName(context, AppWidget_5x5.class));
                // With no 5x5 widget placed, only the first broadcast goes out.
                if (ids != null && ids.length > 0) {
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    context.sendBroadcast(intent);
                }
            } catch (Exception e) {
                // Exceptions from either step are logged and swallowed.
                DebugLog.loge(e);
            }
        }, 50);
    }

    @Override
    protected int getPreviewLayoutId() {
        return R.layout.app_widget_5x5;
    }

    @Override
    protected int[] getBlurParams() {
        // Gives the base class 350, 550 and 4; their use is decided there.
        return new int[]{350, 550, 4};
    }
}
