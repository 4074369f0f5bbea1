/*
 * Places every app-widget provider on a shadow AppWidgetManager and checks what their views show
 * as MusicService plays, pauses and changes modes. It also covers the configure activity, the boot
 * path and the cover loader. WIDGETS pairs each provider with its layout and its subtitle rule,
 * and ids holds the placed widget ids at the same index, so view(i, id) reads widget i. Widget
 * updates are posted to the main looper, so tests idle it. Cover loads finish off the main thread,
 * which is why some helpers sleep and idle in a loop.
 */
package com.galrovan.music.pservices.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.observer.StartupReceiver;
import com.galrovan.music.host.TestAudio;
import com.galrovan.music.pservices.glide.CoverLoader;
import com.galrovan.music.pservices.MusicService;
import com.galrovan.music.ui.custom.BindServiceActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import galrovan.team.music.player.R;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest {

    /** Widget class, its layout, whether its subtitle is the artist alone. */
    private static final Object[][] WIDGETS = {
            {AppWidget_4x1_Card.class, R.layout.app_widget_card, false},
            {AppWidget_4x1_Classic.class, R.layout.app_widget_classic, false},
            {AppWidget_4x2.class, R.layout.app_widget_small, true},
            {AppWidget_4x5.class, R.layout.app_widget_big, false},
            {AppWidget_5x1.class, R.layout.app_widget_classic_5x1, false},
            {AppWidget_5x2.class, R.layout.app_widget_5x2, true},
            {AppWidget_5x5.class, R.layout.app_widget_5x5, true}};

    private Application app;
    private ShadowAppWidgetManager widgets;
    private MusicService service;
    /**
     * Filled by placeAll in WIDGETS order; the configure test overwrites ids[6] with its own bound
     * id.
     */
    private final int[] ids = new int[WIDGETS.length];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The service is created but given no songs, so freshly placed widgets show the empty
        // state.
        service = Robolectric.buildService(MusicService.class).create().get();
    }

    @SuppressWarnings("unchecked")
    private void placeAll() {
        for (int i = 0; i < WIDGETS.length; i++)
            ids[i] = widgets.createWidget((Class<? extends AppWidgetProvider>) WIDGETS[i][0], (int) WIDGETS[i][1]);
        // A single idle after all placements runs every update the providers posted.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int widget, int id) {
        return widgets.getViewFor(ids[widget]).findViewById(id);
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    private int icon(int widget, int id) {
        // Gives the drawable resource the ImageView was set from, so icons compare directly with
        // R.drawable ids.
        return shadowOf(((ImageView) view(widget, id)).getDrawable()).getCreatedFromResId();
    }

    private static Song song(long id, String title, String artist, String album) {
        // The 5000 ms duration and the path built from the title are also registered with the
        // media player, so the duration it reports matches.
        Song song = new Song(id, title, artist, album, 1, 1, 5000, "/music/" + title + ".mp3", 0, 1, 2020);
        // Without this entry ShadowMediaPlayer would not know the path and the song could not be
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.data), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return song;
    }

    private void playTwoSongs() throws InterruptedException {
        // Song B has an empty album, which nextButtonSkipsSong uses to check the subtitle
        // fallback.
        service.playSongs(Arrays.asList(song(1, "Song A", "Artist A", "Album A"),
                song(2, "Song B", "Artist B", "")), 0, true);
        // Lets the cover loads end (their files are missing), as each re-sends its views.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 20 ms sleep let the background loads finish; each idle then runs
            // the updates they posted.
            Thread.sleep(20);
            idle();
        }
    }

    private void assertAll(String title, String info, String artist, int playIcon) {
        for (int i = 0; i < WIDGETS.length; i++) {
            assertEquals(View.GONE, view(i, R.id.msg_no_selected_song).getVisibility());
            assertEquals(WIDGETS[i][0].toString(), title, text(i, com.utility.R.id.title));
            // For example, 4x2 shows "Artist A", while the card widget shows "Artist A - Album A".
            String subtitle = (boolean) WIDGETS[i][2] ? artist : info;
            assertEquals(WIDGETS[i][0].toString(), subtitle, text(i, com.utility.R.id.text));
            // The button shows the pause icon while playing and the play icon while paused.
            assertEquals(playIcon, icon(i, R.id.button_toggle_play_pause));
        }
    }

    @Test
    public void everyWidgetWithoutSongShowsMessage() {
        placeAll();
        for (int i = 0; i < WIDGETS.length; i++) {
            assertEquals(View.VISIBLE, view(i, R.id.msg_no_selected_song).getVisibility());
            // The control area stays hidden while the message is shown.
            assertEquals(View.GONE, view(i, R.id.rl_control_music).getVisibility());
        }
    }

    @Test
    public void widgetsFollowSongPlayStateAndModes() throws Exception {
        placeAll();
        playTwoSongs();
        assertAll("Song A", "Artist A - Album A", "Artist A", R.drawable.ic_pause_widget);
        for (int i : new int[]{2, 3, 5, 6}) {
            assertEquals("0:05", text(i, R.id.endTime));
            assertEquals("0:00", text(i, R.id.startTime));
            // The bar's maximum is 100, so progress is a percentage of the song.
            assertEquals(100, ((ProgressBar) view(i, R.id.pb_playing_song)).getMax());
        }
        // Half way through the 5 s song the refresh loops show the position and the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        for (int i : new int[]{2, 3, 5, 6}) {
            assertEquals("0:02", text(i, R.id.startTime));
            assertEquals(50, ((ProgressBar) view(i, R.id.pb_playing_song)).getProgress());
        }
        // Only the 4x5 widget shows the queue position: one-based index over queue size.
        assertEquals("1/2", text(3, R.id.position));

        // Pause, then shuffle on, then repeat moved from off to repeat all.
        service.sendAction("galrovan.team.music.player.togglepause");
        service.sendAction("galrovan.team.music.player.shuffle");
        service.sendAction("galrovan.team.music.player.repeat");
        assertAll("Song A", "Artist A - Album A", "Artist A", R.drawable.ic_play_widget_active);
        // Widget 0 is left out of the mode icon checks.
        for (int i = 1; i < WIDGETS.length; i++) {
            assertEquals(R.drawable.ic_shuffle_widget_active, icon(i, R.id.ib_shuffle));
            assertEquals(R.drawable.ic_repeatall_widget_active, icon(i, R.id.ib_repeat));
        }
        service.sendAction("galrovan.team.music.player.repeat");
        // A second repeat moves to repeat one, and a third returns to off with the plain icon.
        assertEquals(R.drawable.ic_repeatone_widget_active, icon(1, R.id.ib_repeat));
        service.sendAction("galrovan.team.music.player.repeat");
        assertEquals(R.drawable.ic_repeat_widget, icon(1, R.id.ib_repeat));
    }

    @Test
    public void nextButtonSkipsSong() throws Exception {
        placeAll();
        playTwoSongs();
        // The click fires the button's PendingIntent, which Robolectric records as a started
        // service instead of delivering it.
        view(0, R.id.button_next).performClick();
        Intent skip = shadowOf(app).getNextStartedService();
        assertEquals("galrovan.team.music.player.skip", skip.getAction());
        // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so a
        // non-null result shows that the widget registered a foreground-service PendingIntent for
        // this exact intent.
        assertNotNull(PendingIntent.getForegroundService(app, 0, skip, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // The recorded skip is delivered by hand; the idle then lets the widgets redraw.
        service.onStartCommand(skip, 0, 1);
        idle();
        // Song B has no album: the subtitle is the artist alone.
        assertAll("Song B", "Artist B", "Artist B", R.drawable.ic_pause_widget);
    }

    @Test
    public void configureActivityReturnsOkAndFillsWidget() throws Exception {
        playTwoSongs();
        // Points index 6 at the bound id, so text(6, ...) reads the widget being configured.
        ids[6] = 77;
        // Binds id 77 to the 5x5 provider directly, without createWidget, as the host would before
        // opening the configure activity.
        widgets.bindAppWidgetId(77, new ComponentName(app, AppWidget_5x5.class));
        // Android hands the activity's explicit APPWIDGET_UPDATE to AppWidget_5x5 alone; Robolectric
        // to every provider whose filter matches, whose layouts would then race for widget 77.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && wrapper.broadcastReceiver.getClass() != AppWidget_5x5.class)
                app.unregisterReceiver(wrapper.broadcastReceiver);
        Activity activity = Robolectric.buildActivity(Act_5x5_DialogBlurActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 77)).setup().get();
        // Lets the activity's posted widget update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The song from playTwoSongs already fills the widget before the user confirms.
        assertEquals("Song A", text(6, com.utility.R.id.title));

        activity.findViewById(R.id.btn_widget_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the same widget id back.
        assertEquals(77, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void atBootTheStartedServiceFillsTheWidgetsWithTheSavedSong() {
        // Destroys the service from setUp, so the widgets are filled only by the service that the
        // boot path starts.
        service.onDestroy();
        // The saved song is all the new service has to show.
        CurrentSongReader.save(app, song(1, "Song A", "Artist A", "Album A"));
        placeAll();
        // The receiver is called directly; the activity it starts is only recorded, so the test
        // builds it from that intent.
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Activity activity = Robolectric.buildActivity(BindServiceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        // The activity only requests the service and then finishes itself.
        assertTrue(activity.isFinishing());
        // Robolectric records the start; the test brings up the service it asked for.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The new service reads the saved song on creation and fills widget 0 with it.
        Robolectric.buildService(MusicService.class).create();
        idle();
        assertEquals("Song A", text(0, com.utility.R.id.title));
    }

    /** Loads the song's cover as the widgets do; null when the load fails. */
    private Bitmap loadCover(Song song) throws InterruptedException {
        // One-element arrays let the anonymous target store its result where the waiting loop can
        // read it.
        final Bitmap[] cover = new Bitmap[1];
        final boolean[] done = new boolean[1];
        CoverLoader.CoverRequest.from(Glide.with(app), song).checkIgnoreMediaStore(true).asBitmap()
                .build().centerCrop().into(new SimpleTarget<Bitmap>(24, 24) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        cover[0] = bitmap;
                        done[0] = true;
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        done[0] = true;
                    }
                });
        // Waits at most 200 rounds of 25 ms, 5 s in all, idling so that Glide's main-thread
        // callbacks run; the assert fails the test if neither callback came.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done[0]);
        return cover[0];
    }

    @Test
    public void coverLoaderReadsEmbeddedArtAndFailsWithout() throws Exception {
        Song song = new Song();
        // A 300 ms track written with no artwork, so the first load fails and returns null.
        song.data = TestAudio.writeMp3(new File(app.getFilesDir(), "a.mp3"), 300, "A", "B", "C").getPath();
        assertNull(loadCover(song));

        AudioFile audio = AudioFileIO.read(new File(song.data));
        Artwork art = ArtworkFactory.getNew();
        // An image from the app's own resources is embedded as artwork; the path is relative to
        // the directory the tests run in.
        art.setBinaryData(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_cover_widget.png")));
        art.setMimeType("image/png");
        audio.getTagOrCreateAndSetDefault().setField(art);
        audio.commit();
        song.dateModified = 1;
        assertNotNull(loadCover(song));
    }
}
