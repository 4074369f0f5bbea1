/*
 * Draws a one-row widget for the current song in one pass, with no refresh loop. update fills a
 * RemoteViews with the titles and the shuffle, repeat and play icons, then pushes it. It then
 * starts a Glide cover load through service.runTask and pushes the same views object again once
 * the image is set. The image size and corner radius are static and read from resources while they
 * are still zero. The singleton keeps the last Glide target, so a new update clears any cover load
 * still pending from the last one.
 */
package com.galrovan.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import com.utility.DebugLog;

import galrovan.team.music.player.R;

/**
 * Classic-style widget that displays the cover art of the current song and buttons to interact
 * with the currently playing song.
 *
 */
public class AppWidget_5x1 extends AppWidgetBase {

    private static AppWidget_5x1 instance = null;

    /**
     * Static pixel size of the cover, shared by every instance. Zero means not yet read, and it is
     * filled from resources on the first update that has a song.
     */
    private static int imageSize = 0;
    /**
     * Static corner radius. Zero means unread, so a resource value of exactly 0 would be read
     * again on every update.
     */
    private static float cornerRadius = 0f;

    /**
     * Last Glide target, kept so the next update can pass it to Glide.clear before it starts a new
     * load.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Initializes the single instance if not already done and returns it.
     *
     * @return The single instance.
     */
    public static synchronized AppWidget_5x1 getInstance() {
        // Lazy creation under the class lock, so concurrent callers share one instance and one
        // coverTarget.
        if (instance == null) {
            instance = new AppWidget_5x1();
        }

        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // initDimensions runs only when both base-class checks return false. Since update calls
        // getLayoutId every time, that side effect can happen on every update.
        if (!isWidgetSizeEnabled(context) && !isClassicEnabled(context)) {
            initDimensions(context);
        }
        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public void update(final MusicService service, final int[] appWidgetIds) {

        DebugLog.loge("app_widget_5x1_classic");

        // A null service returns before appWidgetIds is stored, so the previous ids stay in place.
        if (service == null) {
            return;
        }

        this.appWidgetIds = appWidgetIds;

        // Final because the cover callback writes the image into this same object and pushes it
        // again, so the second push still carries the text and icons set below.
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        boolean playing = service.isPlaying();
        // Final so the runnable passed to runTask can capture it for the cover request.
        final Song song = CurrentSongReader.read(service);
        // Check whether anything is selected/playing
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Set song and artist names, if available
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // With no title and no artist, the whole title block is hidden and the shuffle and
                // repeat icons are left as they were.
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, buildSongInfo(song));

                // Only shuffle mode 1 counts as active; every other value shows the inactive icon.
                if(service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle,   R.drawable.ic_shuffle_widget);
                }

                int repeat = service.getRepeatMode();
                // Modes 0, 1 and 2 each set an icon; other values leave the layout's own image.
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

            // First push without a cover change; the image follows asynchronously and triggers a
            // second push of this same views object.
            pushUpdate(service, views, appWidgetIds);

            // Read here, before runTask, so the SimpleTarget below is built with a nonzero size
            // once the resource is loaded.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }

            if (cornerRadius == 0f) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            // Used in the callback for Glide.with and to decode the fallback cover.
            final Context context = service.getApplicationContext();
            service.runTask(new Runnable() {
                @Override
                public void run() {
                    // Cancel previous loading current song cover, if available.
                    if (coverTarget != null) {
                        Glide.clear(coverTarget);
                    }
                    // Replaced on each update. If an update arrives before this runnable runs, the
                    // clear above acts on whatever target is stored at that moment.
                    coverTarget = CoverLoader.CoverRequest.from(Glide.with(context), song)
                            .checkIgnoreMediaStore(true)
                            .asBitmap()
                            .build()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    applyBitmap(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource,
                                              GlideAnimation<? super Bitmap> glideAnimation) {
                                    applyBitmap(resource);
                                }

                                private void applyBitmap(Bitmap cover) {
                                    // Load failed: the fallback cover is set without prepareCover or
                                    // createRoundedBitmap.
                                    if (cover == null) {
                                        Bitmap defaultCover = BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, defaultCover);

                                    } else {
                                        // The cover goes through prepareCover, then
                                        // createRoundedBitmap, with cornerRadius in the first and
                                        // third radius arguments and 0 in the second and fourth.
                                        Bitmap rounded = createRoundedBitmap(prepareCover(service.getResources(), cover),
                                                imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, rounded);
                                    }

                                    // Pushes the views built in this update call, now carrying the
                                    // cover, to the ids captured by the same call.
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });

                }
            });
        } else {
            // No song selected: the message replaces the controls, and no cover load is started.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getRows() {
        return 1;
    }

}
