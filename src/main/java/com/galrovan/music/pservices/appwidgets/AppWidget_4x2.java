/*
 * Drives the two-row player widget, which also shows elapsed time, total duration and a progress
 * bar. update draws the text and controls through updateViews and posts a cover load. The cover
 * callback builds its own RemoteViews holding only the image. update also restarts a 250 ms
 * Handler loop that calls updateViews again while the service is playing. updateViews rebuilds a
 * full RemoteViews from the stored song and the service's playback state on every call, so each
 * tick sends fresh controls and progress.
 */
package com.galrovan.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.galrovan.music.utils.ViewUtils;
import com.utility.DebugLog;

import galrovan.team.music.player.R;

public class AppWidget_4x2 extends AppWidgetBase {

    private static AppWidget_4x2 instance;

    /**
     * Synchronized lazy creation, so the handler and refresh state below belong to a single shared
     * object.
     */
    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null)
            instance = new AppWidget_4x2();
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 200, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        return !isNote8Screen(context) && !isS8Screen(context) && !isLargeScreen(context) ? R.layout.app_widget_small : R.layout.app_widget_small_large;
    }

    /**
     * Cached on first update; zero means the dimension resource has not been read yet.
     */
    private static int imageSize;
    private static float cornerRadius;

    /**
     * The pending cover request, cleared before each new load starts.
     */
    private Target<Bitmap> coverTarget;
    /**
     * new Handler() binds to the looper of the thread that builds this object, so refresh ticks
     * run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The current refresh loop, kept so that the next update can remove it before posting a
     * replacement; without that, each update would add another 250 ms loop.
     */
    private Runnable refreshTask = null;

    @Override
    public void update(final MusicService service, final int[] appWidgetIds) {
        if (service == null) return;
        this.appWidgetIds = appWidgetIds;

        if (handler == null)
            handler = new Handler();

        // Text, controls and progress are pushed right away; the cover follows asynchronously.
        updateViews(service, appWidgetIds);

        // The song is read again here for the cover request, separately from the read that
        // updateViews makes.
        final Song song = CurrentSongReader.read(service);

        if (imageSize == 0)
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);

        if (cornerRadius == 0)
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

        final Context appContext = service.getApplicationContext();

        // The cover load is started from the service's task runner, not directly from update.
        service.runTask(new Runnable() {
            @Override
            public void run() {

                // Stops an unfinished load for the previous song before requesting the new cover.
                if (coverTarget != null)
                    Glide.clear(coverTarget);

                // Asks for a center-cropped bitmap of imageSize by imageSize pixels.
                coverTarget = CoverLoader.CoverRequest.from(Glide.with(appContext), song)
                        .checkIgnoreMediaStore(true)
                        .asBitmap()
                        .build()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // A failed load still pushes an image, using the default cover.
                                setCover(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                setCover(bitmap);
                            }

                            private void setCover(Bitmap cover) {

                                // A new RemoteViews is built here rather than reusing one from
                                // updateViews, so this push carries only the image setting.
                                RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

                                if (cover == null) {
                                    Bitmap defaultCover = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                    views.setImageViewBitmap(com.utility.R.id.image, defaultCover);
                                } else {
                                    // Only the first corner argument gets cornerRadius and the
                                    // rest are 0f, so just one corner is rounded, unlike the
                                    // one-row widgets that round two.
                                    cover = createRoundedBitmap(prepareCover(service.getResources(), cover), imageSize, imageSize, cornerRadius, 0f, 0f, 0f);
                                    views.setImageViewBitmap(com.utility.R.id.image, cover);
                                }

                                pushUpdate(service, views, appWidgetIds);
                            }
                        });
            }
        });

        // Stop the previous refresh loop before starting a new one
        handler.removeCallbacks(refreshTask);
        // Each tick redraws and then re-posts itself only while the service is playing. Once
        // playback stops, the loop ends after one last redraw, and the next update call starts it
        // again.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;

                updateViews(service, appWidgetIds);
                if (service.isPlaying())
                    handler.postDelayed(this, 250);
            }
        };
        // The first tick runs 250 ms after update, then about every 250 ms while playing; for
        // example, 10 seconds of playback gives about 40 redraws.
        handler.postDelayed(refreshTask, 250);
    }

    /**
     * Builds a complete RemoteViews on each call, with buttons, titles, shuffle, repeat, times and
     * progress, and pushes it; no image is set here.
     */
    private void updateViews(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");
        if (service == null) return;
        this.appWidgetIds = appWidgetIds;
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        Song song = CurrentSongReader.read(service);
        boolean isPlaying = service.isPlaying();

        // cursorId -1 means no selected song and leads to the placeholder branch.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Everything in the else branch, including shuffle, repeat, times and progress, is
            // skipped when both title and artist are empty.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName))
                views.setViewVisibility(R.id.media_titles, View.GONE);
            else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // Shows the artist name alone, not the combined info text that the one-row widgets
                // build.
                views.setTextViewText(com.utility.R.id.text, song.artistName);
                // Shuffle mode 1 selects the active icon; any other value selects the plain one.
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                // Repeat modes 0, 1 and 2 map to the repeat, repeat-all and repeat-one icons;
                // other values leave the layout's icon.
                int repeatMode = service.getRepeatMode();
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
                // Elapsed time comes from the live service position and is sampled once, so the
                // start time and the bar stay consistent within one push.
                long position = service.getPosition();
                // The end time uses the stored song.duration, while the bar divides by
                // service.getDuration(), so the two come from different sources.
                views.setTextViewText(R.id.endTime, ViewUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, ViewUtils.formatDuration(position));
                // The bar's maximum is fixed at 100, so getProgressPercent's result is read on a 0
                // to 100 scale and the bar is not indeterminate.
                views.setProgressBar(R.id.pb_playing_song, 100, ViewUtils.getProgressPercent(position, service.getDuration()), false);
            }
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // Pushed on every refresh tick while playing, as well as from update.
            pushUpdate(service, views, appWidgetIds);
        } else {
            // With no song, only the message is shown and the controls are hidden.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getRows() {
        return 2;
    }
}
