/*
 * Builds and pushes the one-row card-style player widget. update reads the stored current song,
 * fills one RemoteViews with titles and play, next and previous icons, and pushes it at once. It
 * then posts a cover load through the service's task runner, and the load's callback writes the
 * image into that same RemoteViews object and pushes it again. When no song is selected, only a
 * placeholder message is pushed. Image size and corner radius are cached in static fields on first
 * use.
 */
package com.galrovan.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.MusicService;
import com.galrovan.music.pservices.glide.CoverLoader;
import com.galrovan.music.pservices.appwidgets.base.AppWidgetBase;
import com.utility.DebugLog;

import galrovan.team.music.player.R;

public class AppWidget_4x1_Card extends AppWidgetBase {

    /**
     * Lazily created shared instance; getInstance is synchronized, so two threads making the first
     * call still create only one object.
     */
    private static AppWidget_4x1_Card instance;

    public static synchronized AppWidget_4x1_Card getInstance() {
        if (instance == null)
            instance = new AppWidget_4x1_Card();
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The checks run in this order, so a screen that passes more than one test gets the first
        // matching layout; the default card layout is used only when all three fail.
        if (isNote8Screen(context)) return R.layout.app_widget_card_note8;
        if (isS8Screen(context)) return R.layout.app_widget_card_s8;
        if (isLargeScreen(context)) return R.layout.app_widget_card_lager;
        return R.layout.app_widget_card;
    }

    /**
     * Zero means not yet read, so the dimension lookups in update run until a nonzero value is
     * cached, and are then shared by every later call.
     */
    private static int imageSize;
    private static float cornerRadius;

    /**
     * Keeps the last cover request so that the next update can clear it before starting a new
     * load.
     */
    private Target<Bitmap> coverTarget;

    @Override
    public void update(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_card");

        // The ids are stored only after this check, so a call with a null service leaves the
        // previous ids in place.
        if (service == null) return;
        this.appWidgetIds = appWidgetIds;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        // A cursorId of -1 marks that no song is selected and chooses the placeholder branch
        // below.
        Song song = CurrentSongReader.read(service);

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // The titles row is hidden only when both title and artist are empty; if just one is
            // empty, the row still shows and the empty value is set as text.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName))
                views.setViewVisibility(R.id.media_titles, View.GONE);
            else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, buildSongInfo(song));
            }
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);


            // This first push shows text and buttons without waiting for the cover; the cover
            // callback pushes the same views again with the image added.
            pushUpdate(service, views, appWidgetIds);

            if (imageSize == 0)
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);

            if (cornerRadius == 0)
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

            final Context appContext = service.getApplicationContext();

            // The callback keeps mutating the captured views object, so its later push carries
            // every setting made above plus the image.
            service.runTask(new Runnable() {
                @Override
                public void run() {

                    // Clearing the previous target cancels a load still running for an earlier
                    // song before this one is started.
                    if (coverTarget != null)
                        Glide.clear(coverTarget);

                    // Requests a center-cropped bitmap sized imageSize by imageSize pixels, so the
                    // result matches the square that createRoundedBitmap is given.
                    coverTarget = CoverLoader.CoverRequest.from(Glide.with(appContext), song)
                            .checkIgnoreMediaStore(true)
                            .asBitmap()
                            .build()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load falls back to the bundled default cover
                                    // instead of leaving the image unset.
                                    setCover(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    setCover(bitmap);
                                }

                                private void setCover(Bitmap cover) {
                                    if (cover == null) {
                                        Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, defaultCover);
                                    } else {
                                        // cornerRadius goes in the first and third corner
                                        // arguments and 0f in the second and fourth, so only two
                                        // corners of the cover are rounded.
                                        cover = createRoundedBitmap(prepareCover(appContext.getResources(), cover), imageSize, imageSize, cornerRadius, 0f, cornerRadius, 0f);
                                        views.setImageViewBitmap(com.utility.R.id.image, cover);
                                    }

                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });
        } else {

            // With no song, the message replaces the controls and a single push is made, with no
            // cover load.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    @Override
    public int getRows() {
        return 1;
    }
}
