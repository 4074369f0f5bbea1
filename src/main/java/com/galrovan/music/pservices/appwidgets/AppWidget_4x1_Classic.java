/*
 * Builds and pushes the one-row classic player widget, which adds shuffle and repeat icons to the
 * title, artist and transport controls. update reads the stored current song, fills a RemoteViews,
 * and pushes it at once. It then posts a cover load whose callback writes the image into the same
 * RemoteViews and pushes again. With no selected song, only a placeholder message is shown. The
 * shared instance, static size cache and cover-target handling work the same way as in the card
 * widget.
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

public class AppWidget_4x1_Classic extends AppWidgetBase {

    /**
     * Lazily created shared instance, guarded by the synchronized getInstance so that only one is
     * ever made.
     */
    private static AppWidget_4x1_Classic instance;

    public static synchronized AppWidget_4x1_Classic getInstance() {
        if (instance == null)
            instance = new AppWidget_4x1_Classic();
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{300, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // If any one of the three screen checks passes, the large classic layout is used; only
        // when all fail is the standard one used.
        return !isNote8Screen(context) && !isS8Screen(context) && !isLargeScreen(context) ? R.layout.app_widget_classic : R.layout.app_widget_classic_large;
    }

    /**
     * Cached on the first update that has a song; zero means the dimension resource has not been
     * read yet.
     */
    private static int imageSize;
    private static float cornerRadius;

    /**
     * Holds the running cover request so that update can clear it before issuing a new one.
     */
    private Target<Bitmap> coverTarget;

    @Override
    public void update(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");
        if (service == null) return;
        // The ids are stored after the null check and read again by the pushes below.
        this.appWidgetIds = appWidgetIds;
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        // cursorId -1 means no current song, which leads to the placeholder branch at the end.
        Song song = CurrentSongReader.read(service);

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Shuffle and repeat icons are set only inside the else branch, so when both title and
            // artist are empty they keep whatever the layout itself defines.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName))
                views.setViewVisibility(R.id.media_titles, View.GONE);
            else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The text view is made visible explicitly here, so song info shows even if the
                // layout starts with it hidden.
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.text, buildSongInfo(song));
                // Only shuffle mode 1 shows the active icon; every other value shows the plain
                // one.
                if(service.getShuffleMode() == 1){
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                }else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                // Modes 0, 1 and 2 select the repeat, repeat-all and repeat-one icons; any other
                // value sets no icon on this fresh RemoteViews, so the layout default stays.
                int repeatMode = service.getRepeatMode();
                if(repeatMode == 0){
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                }else if(repeatMode == 1){
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                }else if(repeatMode == 2){
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);


            // Pushed before the cover arrives, so the controls appear without waiting on the image
            // load.
            pushUpdate(service, views, appWidgetIds);

            if (imageSize == 0)
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);

            // This reads the same radius dimension as the card widget, so the two widgets share
            // one corner size.
            if (cornerRadius == 0)
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

            final Context appContext = service.getApplicationContext();

            // The runnable captures the views, service and ids declared above; the cover is
            // applied to this same views object later.
            service.runTask(new Runnable() {
                @Override
                public void run() {

                    // Cancels any cover load left over from an earlier update before a new one
                    // starts.
                    if (coverTarget != null)
                        Glide.clear(coverTarget);

                    // Requests a center-cropped square bitmap of imageSize pixels to match the
                    // rounded output size.
                    coverTarget = CoverLoader.CoverRequest.from(Glide.with(appContext), song)
                            .checkIgnoreMediaStore(true)
                            .asBitmap()
                            .build()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // When the load fails, the default cover drawable is decoded
                                    // and shown in its place.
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
                                        // Only the first and third corner arguments receive
                                        // cornerRadius, so two corners are rounded and two stay
                                        // square.
                                        cover = createRoundedBitmap(prepareCover(appContext.getResources(), cover), imageSize, imageSize, cornerRadius, 0f, cornerRadius, 0f);
                                        views.setImageViewBitmap(com.utility.R.id.image, cover);
                                    }

                                    // The second push resends every earlier setting together with
                                    // the image, because the same views object is reused.
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });

        } else {
            // Without a song, the controls are hidden behind the message and the views are pushed
            // once, with no cover request.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getRows() {
        return 1;
    }
}
