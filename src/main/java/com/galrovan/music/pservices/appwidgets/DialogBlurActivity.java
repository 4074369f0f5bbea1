/*
 * Base for a widget's configuration screen. It reads the widget id from the launching intent and
 * sets the result to cancelled first. It dims what lies behind the window, and from Android S also
 * blurs it. It inserts the subclass's preview layout, sized from getBlurParams, and returns the id
 * with RESULT_OK when the confirm button is tapped.
 */
package com.galrovan.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galrovan.music.ui.custom.BindServiceActivity;

import galrovan.team.music.player.R;

/**
 * A widget's configure activity: shows the widget's preview over the blurred, dimmed home
 * screen; the confirm button places the widget.
 */
public abstract class DialogBlurActivity extends BindServiceActivity {

    protected Context context;
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // Without extras the id stays INVALID_APPWIDGET_ID, and confirm then returns that invalid
        // id.
        if (getIntent().getExtras() != null)
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        // Leaving with back does not place the widget.
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);

        int[] params = getBlurParams();
        float density = getResources().getDisplayMetrics().density;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Blur behind windows exists only from Android S; earlier versions get only the dim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            // The radius is converted from dp to px: a radius of 20 at density 3 gives 60 px.
            attributes.setBlurBehindRadius(Math.round(params[2] * density));
            getWindow().setAttributes(attributes);
        }

        setContentView(R.layout.dialog_blur_widget);
        LinearLayout container = findViewById(R.id.widget_preview_container);
        View preview = LayoutInflater.from(this).inflate(getPreviewLayoutId(), container, false);
        // Index 0 puts the preview before the container's other children; its size is the first
        // two params in px, e.g. 300 x 200 dp at density 2 gives 600 x 400 px.
        container.addView(preview, 0, new LinearLayout.LayoutParams(Math.round(params[0] * density),
                Math.round(params[1] * density)));

        findViewById(R.id.btn_widget_confirm).setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    /**
     * Stays open after the service is ready, until the user confirms.
     */
    @Override
    protected void onServiceReady() {
    }

    protected abstract int getPreviewLayoutId();

    /**
     * @return the preview's width (dp), height (dp) and the backdrop's blur radius (dp).
     */
    protected abstract int[] getBlurParams();
}
