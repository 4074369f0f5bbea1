/*
 * Keeps a two-row widget showing the current song and refreshes it while music plays. update draws
 * the views once through refreshViews, then runs a Handler loop every 250 ms. Each tick redraws
 * the views and starts a Glide cover load through service.runTask. Each loaded cover is cropped,
 * rounded and pushed to the same widget ids as a RemoteViews holding only the image. The singleton
 * keeps the handler, the scheduled runnable and the last Glide target between calls. Static fields
 * cache the image size and corner radius, which are read from resources while they are still zero.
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

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.MusicService;
import com.galrovan.music.pservices.glide.CoverLoader;
import com.galrovan.music.pservices.appwidgets.base.AppWidgetBase;
import com.galrovan.music.utils.ViewUtils;
import com.utility.DebugLog;

import galrovan.team.music.player.R;

/**
 * Widget to interact with the currently playing song.
 *
 */
public class AppWidget_5x2 extends AppWidgetBase {

    /**
     * Single shared instance; handler, refreshTask and coverTarget persist between update
     * calls.
     */
    private static AppWidget_5x2 instance = null;

    /**
     * Static cover size in pixels; zero means not yet read, and the first tick fills it.
     */
    private static int imageSize = 0;
    /**
     * Static corner radius; zero means unread, so a resource of exactly 0 is read again on every
     * tick.
     */
    private static float cornerRadius = 0f;

    /**
     * Last Glide target. Each tick clears it before the next load replaces it.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Bound at construction to the Looper of the thread that first calls getInstance, so every
     * tick runs there.
     */
    private Handler handler = new Handler();
    /**
     * The scheduled runnable, kept so the next update call can cancel it.
     */
    private Runnable refreshTask = null;

    /**
     * Initializes the single instance if not already done and returns it.
     *
     * @return The single instance.
     */
    public static synchronized AppWidget_5x2 getInstance() {
        // Lazy creation under the class lock keeps one handler and one loop per process.
        if (instance == null) {
            instance = new AppWidget_5x2();
        }

        return instance;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final MusicService service, final int[] appWidgetIds) {
        // Draws once, then every 250 ms while playing, each tick also starting a new cover
        // request. A null service leaves appWidgetIds unchanged.
        DebugLog.loge("app_widget_5x2");
        if (service == null) {
            return;
        }

        this.appWidgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }

        // Immediate draw; the cover is loaded only from the ticks, starting 250 ms later.
        refreshViews(service, appWidgetIds);

        // Stop the refresh loop started by a previous call
        if (refreshTask != null) {
            // Removing the old runnable before replacing it stops two loops from both ticking at
            // once.
            handler.removeCallbacks(refreshTask);
        }

        // Captures this call's service and appWidgetIds, so after a later update only the newest
        // ids keep being refreshed.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }
                refreshViews(service, appWidgetIds);

                final Song song = CurrentSongReader.read(service);

                // Sizes are resolved on the tick, before the cover runnable is built, so the
                // SimpleTarget below is created with a nonzero size once the resource is loaded.
                if (imageSize == 0) {
                    imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                }

                if (cornerRadius == 0f) {
                    cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                }

                // The application context is used for Glide.with, for getLayoutId and for decoding
                // the fallback drawable.
                final Context appContext = service.getApplicationContext();

                service.runTask(new Runnable() {

                    @Override
                    public void run() {
                        // Cancel previous loading current song cover, if available.
                        if (coverTarget != null) {
                            Glide.clear(coverTarget);
                        }

                        // Kept so the next tick can hand it to Glide.clear before replacing it.
                        coverTarget = CoverLoader.CoverRequest.from(Glide.with(appContext), song)
                                .checkIgnoreMediaStore(true).asBitmap().build().centerCrop().into(new SimpleTarget<Bitmap>(imageSize, imageSize) {

                                    @Override
                                    public void onLoadFailed(Exception glideException,
                                                  Drawable errorDrawable) {
                                        super.onLoadFailed(glideException, errorDrawable);

                                        // Load cover art failed.
                                        setCover(null);
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                  GlideAnimation<? super Bitmap> glideAnimation) {

                                        setCover(resource);
                                    }

                                    private void setCover(Bitmap cover) {
                                        // A new RemoteViews on which only the image is set, so
                                        // this push changes the cover without repeating the text
                                        // built in refreshViews.
                                        final RemoteViews coverViews =
                                                new RemoteViews(service.getPackageName(),
                                                        getLayoutId(appContext));

                                        // Load failed: fallback cover, without prepareCover or
                                        // createRoundedBitmap.
                                        if (cover == null) {
                                            coverViews.setImageViewBitmap(com.utility.R.id.image,
                                                    BitmapFactory.decodeResource(appContext.getResources(),
                                                            R.drawable.ic_cover_widget));
                                        } else {
                                            // The cover goes through prepareCover, then
                                            // createRoundedBitmap, with cornerRadius in the first
                                            // radius argument and 0 in the other three.
                                            Bitmap rounded = createRoundedBitmap(prepareCover(service.getResources(), cover),
                                                    imageSize, imageSize, cornerRadius, 0, 0, 0);
                                            coverViews.setImageViewBitmap(com.utility.R.id.image, rounded);
                                        }

                                        pushUpdate(service, coverViews, appWidgetIds);
                                    }
                                });
                    }
                });

                // The first tick that finds playback stopped still draws but does not reschedule;
                // only another update call restarts the loop.
                if (service.isPlaying()) {
                    // Reposting the same object keeps refreshTask pointing at the live loop, so
                    // removeCallbacks in the next update call still reaches it.
                    handler.postDelayed(this, 250);
                }
            }
        };

        handler.postDelayed(refreshTask, 250);
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 200, 4};
    }

    private void refreshViews(final MusicService service, final int[] appWidgetIds) {
        // A fresh RemoteViews per call, so every push carries the full text, icon and progress
        // state.
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        boolean playing = service.isPlaying();
        // cursorId of -1 is treated as no song, and only the message view is shown.
        Song song = CurrentSongReader.read(service);

        // Check whether anything is selected/playing
        if (song.cursorId != -1) {

            // Control buttons
            // ---------------

            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Set song and artist names, if available
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // With no title and no artist, the title block is hidden, and the shuffle, repeat,
                // times and progress bar are not updated in this pass.
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The second line shows the artist name directly, unlike the other widgets, which
                // use buildSongInfo.
                views.setTextViewText(com.utility.R.id.text, song.artistName);

                // Only shuffle mode 1 shows the active icon.
                if(service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle,   R.drawable.ic_shuffle_widget);
                }

                int repeat = service.getRepeatMode();
                // Repeat modes 0, 1 and 2 each pick an icon; other values keep the layout's image.
                if (repeat == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeat == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeat == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }

                // The end time uses song.duration, while the progress bar divides by
                // service.getDuration(), so the two can come from different sources.
                int position = service.getPosition();
                views.setTextViewText(R.id.endTime, ViewUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, ViewUtils.formatDuration(position));
                views.setProgressBar(R.id.pb_playing_song, 100, ViewUtils.getProgressPercent(position, service.getDuration()), false);
            }

            // Toggle play/pause button
            views.setImageViewResource(R.id.button_toggle_play_pause,
                    playing ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);


            //XXX prev and next buttons widget graphic
            views.setImageViewResource(R.id.button_next,   R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev,   R.drawable.ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);
        } else {
            // No song selected: the controls are hidden, the message is shown, and no text or icon
            // is set.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);

        }
    }

    @Override
    public int getLayoutId(Context context) {
        // The context is ignored; this widget always uses the same layout.
        return R.layout.app_widget_5x2;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x2";
    }

    @Override
    public int getRows() {
        return 2;
    }

}
