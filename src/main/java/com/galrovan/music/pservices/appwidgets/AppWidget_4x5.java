/*
 * Keeps a large widget showing the current song and refreshes it while music plays. update draws
 * the full views once through refreshViews, then starts a Handler loop. Every 250 ms the loop
 * redraws the views and, through service.runTask, starts a Glide load of the song cover into a
 * square target. The cover result goes to the same widget ids as a separate RemoteViews on which
 * only the image is set. The singleton holds the handler, the scheduled runnable and the last
 * Glide target. So each update call first removes the previous loop, and each tick clears the
 * previous cover request before it starts a new one.
 */
package com.galrovan.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import com.galrovan.music.pservices.helper.ScreenSize;
import com.galrovan.music.utils.ViewUtils;
import com.utility.DebugLog;

import galrovan.team.music.player.R;

/**
 * Widget to interact with the currently playing song.
 * 
 */
public class AppWidget_4x5 extends AppWidgetBase {

    /**
     * Single shared instance; coverTarget, handler and refreshTask live on it, so every
     * update call sees the loop and cover request left by the previous one.
     */
    private static AppWidget_4x5 instance = null;

    /**
     * Last Glide target returned by into. It stays null until the first tick has started a cover
     * load, and each later load passes it to Glide.clear before it is replaced.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Created when the instance is constructed inside getInstance, so new Handler() binds to the
     * Looper of the thread that first calls getInstance, and every tick runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The runnable currently scheduled on handler, kept so the next update call can remove it with
     * removeCallbacks before it schedules a replacement.
     */
    private Runnable refreshTask = null;

    /**
     * Initializes the single instance if not already done and returns it.
     *
     * @return The single instance.
     */
    public static synchronized AppWidget_4x5 getInstance() {
        // Created lazily; the synchronized static method stops two threads from each building an
        // instance and ending up with two handlers and two loops.
        if (instance == null) {
            instance = new AppWidget_4x5();
        }

        return instance;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final MusicService service, final int[] appWidgetIds) {
        // Draws once right away, then every 250 ms while the service is playing. A null service
        // changes nothing, not even appWidgetIds.
        DebugLog.loge("app_widget_big_4x5");
        if (service == null) {
            return;
        }

        // Stored only after the null check, so an update with a null service leaves the ids from
        // the previous call in place.
        this.appWidgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }

        // Immediate draw, so the widget reflects the current state without waiting for the first
        // 250 ms tick; no cover is loaded here.
        refreshViews(service, appWidgetIds);

        // Stop the refresh loop started by a previous call
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }

        // Captures this call's service and appWidgetIds. A later update replaces the runnable, so
        // from then on only the latest ids are refreshed.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }
                refreshViews(service, appWidgetIds);

                // Read again here, apart from refreshViews, because the cover request below needs
                // the song in a final local for the inner runnable.
                final Song song = CurrentSongReader.read(service);

                final Point point = ScreenSize.getSize(service);
                // The cover target is a square of the shorter screen side. For example, a point of
                // 1080 by 2340 gives size 1080, so Glide is asked for 1080 by 1080.
                final int size = Math.min(point.x, point.y);

                // Glide.with on the application context ties the request to the application
                // lifecycle rather than to this service object; the same context decodes the
                // fallback drawable.
                final Context appContext = service.getApplicationContext();

                // coverTarget is read and replaced only inside this runnable, so the
                // clear-then-assign order below depends on runTask running these runnables one
                // after another.
                service.runTask(new Runnable() {

                    @Override
                    public void run() {
                        // Cancel previous loading current song cover, if available.
                        if (coverTarget != null) {
                            Glide.clear(coverTarget);
                        }

                        // Kept in coverTarget so the next tick can pass it to Glide.clear before
                        // starting its own request.
                        coverTarget = CoverLoader.CoverRequest.from(Glide.with(appContext), song)
                                .checkIgnoreMediaStore(true).asBitmap().build().into(new SimpleTarget<Bitmap>(size, size) {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                  GlideAnimation<? super Bitmap> glideAnimation) {

                                        setCover(resource);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception glideException,
                                                  Drawable errorDrawable) {
                                        super.onLoadFailed(glideException, errorDrawable);

                                        // Load cover art failed.
                                        setCover(null);
                                    }

                                    private void setCover(Bitmap cover) {
                                        // A fresh RemoteViews of the same layout carries only the
                                        // image, pushed to the ids captured by this update call.
                                        final RemoteViews coverViews =
                                                new RemoteViews(service.getPackageName(),
                                                        getLayoutId(service));

                                        // Null arrives only from onLoadFailed. The fallback
                                        // drawable is decoded again on every failure.
                                        if (cover == null) {
                                            coverViews.setImageViewBitmap(com.utility.R.id.image,
                                                    BitmapFactory.decodeResource(appContext.getResources(),
                                                            R.drawable.ic_cover_widget));
                                        } else {
                                            coverViews.setImageViewBitmap(com.utility.R.id.image, cover);
                                        }

                                        pushUpdate(service, coverViews, appWidgetIds);
                                    }
                                });
                    }
                });

                // The first tick that finds playback stopped still redraws but does not
                // reschedule; the loop resumes only through another update call.
                if (service.isPlaying()) {
                    // Reposts this same runnable object, which is still referenced by refreshTask,
                    // so the removeCallbacks in the next update call also removes the reposted
                    // tick.
                    handler.postDelayed(this, 250);
                }
            }
        };

        // The first tick runs 250 ms after update, so the cover appears no sooner than that even
        // when playback is paused.
        handler.postDelayed(refreshTask, 250);
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 350, 4};
    }

    private void refreshViews(final MusicService service, final int[] appWidgetIds) {
        // Each call builds a new RemoteViews, so every push carries the whole state rather than a
        // difference from the last one.
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        // The buttons are linked on every new RemoteViews because each object starts without them.
        linkButtons(service, views);

        boolean playing = service.isPlaying();
        // cursorId of -1 is treated as no song selected, and only the message view is shown.
        Song song = CurrentSongReader.read(service);
        // Check whether anything is selected/playing
        if (song.cursorId != -1) {

            // Control buttons
            // ---------------

            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Set song and artist names, if available
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // When both title and artist are empty, the position, times, progress bar and
                // shuffle and repeat icons are not set in this pass either.
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);

                views.setTextViewText(com.utility.R.id.title, song.title);
                // One-based position in the queue. Index 0 in a playlist of 12 shows "1/12".
                views.setTextViewText(R.id.position,
                        (service.getCurrentIndex() + 1) + "/" + service.getPlaylist().size());

                views.setTextViewText(com.utility.R.id.text, buildSongInfo(song));

                int position = service.getPosition();
                // The end time comes from the stored song duration, while the start time comes
                // from the service's live playback position.
                views.setTextViewText(R.id.endTime, ViewUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, ViewUtils.formatDuration(position));
                // Bar max is 100, so the result of getProgressPercent is read as a percentage.
                views.setProgressBar(R.id.pb_playing_song, 100,
                        ViewUtils.getProgressPercent(position, song.duration), false);

                // Only shuffle mode 1 shows the active icon; any other value shows the plain one.
                if(service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle,   R.drawable.ic_shuffle_widget);
                }

                int repeat = service.getRepeatMode();
                // Repeat modes 0, 1 and 2 each pick an icon; any other value leaves the image the
                // layout already holds.
                if (repeat == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeat == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeat == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }

            // Toggle play/pause button
            views.setImageViewResource(R.id.button_toggle_play_pause,
                    playing ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);


            //XXX prev and next buttons widget graphic
            views.setImageViewResource(R.id.button_next,   R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev,   R.drawable.ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);
        } else {
            // No song: the player controls are hidden and the message is shown; text, icons and
            // cover are not touched.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);

        }
    }

    @Override
    public int getLayoutId(Context context) {
        // The context is ignored; this widget always uses the same layout.
        return R.layout.app_widget_big;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getRows() {
        return 5;
    }

}
