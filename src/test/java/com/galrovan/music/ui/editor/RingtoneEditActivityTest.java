/*
 * Exercises the ringtone editor on generated MP3 and WAV files: the info line and default start
 * and end fields, trimming, cutting out the middle of and duplicating a 2–5 s range, pulling back
 * a start set after the end, zoom limits, preview seeking, release of players on exit, and errors
 * for files of unknown type. Each test writes a file and opens it through open, which scans it and
 * waits for the waveform. Edits go through type, which focuses a field before writing it as a user
 * would, and cut saves the range and measures the saved file's length from its decoded frames.
 * Timing runs on Robolectric's paused main looper, moved forward by idleFor, while waitFor also
 * sleeps in real time for work done off the main thread.
 */
package com.galrovan.music.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.host.MediaLibrary;
import com.galrovan.music.host.MediaLibraryProvider;
import com.galrovan.music.host.TestAudio;

import galrovan.team.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditActivityTest {
    private Application app;
    private File music;
    /**
     * Kept from the last open so a test can drive the editor's lifecycle past setup, as the
     * leaving test does.
     */
    private ActivityController<RingtoneEditActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppRepository.init(app);
        // The media library stand-in in place of Robolectric's own fake media provider.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaStore.AUTHORITY);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms real sleeps, about 10 s, running due main-looper tasks
        // each round so results posted from background threads are delivered; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idleFor(int ms) {
        // Moves the paused looper's clock forward by ms and runs what falls due, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(RingtoneEditActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the file as the song menu does, waits for the waveform and the time fields. */
    private RingtoneEditActivity open(File file) throws Exception {
        // The file is scanned into the library first, as it would be before the song menu could
        // offer it.
        MediaLibrary.scanPath(app, file.getPath());
        // The intent's data is the plain file path parsed as a Uri, with no file scheme.
        screen = Robolectric.buildActivity(RingtoneEditActivity.class, new Intent().setData(Uri.parse(file.getPath())));
        RingtoneEditActivity activity = screen.setup().get();
        waitFor(() -> ((WaveformView) activity.findViewById(R.id.waveform)).isInitialized());
        // The extra 300 ms lets the start and end fields be filled after the waveform reports
        // ready.
        idleFor(300);
        return activity;
    }

    private static void type(RingtoneEditActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // As a user taps the field, then types: the refresh writes the other field meanwhile.
        field.requestFocus();
        // The wait lets a pending refresh write the fields before the text is set, so the typed
        // value is the last write.
        idleFor(300);
        field.setText(text);
    }

    /** Sets 2.00-5.00 s, picks the mode's button, saves as music; returns the saved file's seconds. */
    private double cut(RingtoneEditActivity activity, int modeButton, String name) throws Exception {
        type(activity, R.id.starttext, "2.00");
        type(activity, R.id.endtext, "5.00");
        // Lets the edited times settle into the selection before the mode button reads it.
        idleFor(300);
        activity.findViewById(modeButton).performClick();
        idleFor(100);
        activity.findViewById(R.id.btn_save_preview).performClick();
        idleFor(100);
        FileSaveDialog dialog = (FileSaveDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_file_save).performClick();
        // The editor finishes itself once the save completes, which may happen off the main
        // thread, so waitFor is used rather than idleFor.
        waitFor(activity::isFinishing);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        String path = new File(Environment.getExternalStorageDirectory(), "RingtoneMaker/music/" + name).getPath();
        SoundFile saved = SoundFile.create(path, null);
        // Seconds = frames × samples per frame ÷ sample rate; a 2.00–5.00 s trim should come to
        // about 3.0.
        return (double) saved.getNumFrames() * saved.getSamplesPerFrame() / saved.getSampleRate();
    }

    @Test
    public void mp3OpensWithInfoAndDefaultRangeAndTrimsTwoToFiveSeconds() throws Exception {
        File file = TestAudio.writeMp3(new File(music, "song.mp3"), 10000, "Song", "Ann", "One");
        RingtoneEditActivity activity = open(file);
        // The info line is a view from the com.utility library's resources, not the app's R.
        assertEquals("MP3, 44100 Hz, 32 kbps, 10.00 seconds", text(activity, com.utility.R.id.info));
        assertEquals("Song", text(activity, R.id.audio_name));
        assertEquals("0.00", text(activity, R.id.starttext));
        assertEquals("10.00", text(activity, R.id.endtext));
        // Trim keeps only 2–5 s, so 10 s becomes 3 s; MP3 gets a looser tolerance than WAV.
        assertEquals(3.0, cut(activity, R.id.btn_trim, "Song.mp3"), 0.05);
    }

    @Test
    public void wavOpensWithInfoAndTrimsTwoToFiveSeconds() throws Exception {
        File file = TestAudio.writeWav(new File(music, "tone.wav"), 20000, "Tone", "Bob", "Two");
        RingtoneEditActivity activity = open(file);
        assertEquals("WAV, 8000 Hz, 128 kbps, 20.00 seconds", text(activity, com.utility.R.id.info));
        assertEquals("0.00", text(activity, R.id.starttext));
        // The default end is 15.00 for this 20 s WAV, so the default range does not always reach
        // the end of the file.
        assertEquals("15.00", text(activity, R.id.endtext));
        assertEquals(3.0, cut(activity, R.id.btn_trim, "Tone.wav"), 0.01);
    }

    @Test
    public void wavEndFieldKeepsTheWaveformsEndPastThePlayersLength() throws Exception {
        // 3.00 s at 44.1 kHz: the waveform counts the last part-frame, so it ends at 3.02 s.
        RingtoneEditActivity activity = open(TestAudio.writeWav(new File(music, "plain.wav"), 3000, 44100, null, null, null));
        assertEquals("3.02", text(activity, R.id.endtext));
        // 2.1 s of looper time lets any timed refresh of the fields run; the end must keep the
        // waveform's 3.02 rather than a shorter player length.
        idleFor(2100);
        assertEquals("3.02", text(activity, R.id.endtext));
        // Typing another value and then 3.02 again checks that a typed end equal to the waveform's
        // end also survives the refresh.
        type(activity, R.id.endtext, "1.00");
        type(activity, R.id.endtext, "3.02");
        idleFor(2100);
        assertEquals("3.02", text(activity, R.id.endtext));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void zoomingKeepsAWaveformThatFitsWholeWithBothMarkers() throws Exception {
        // The Config fixes a 360 by 640 dp xxhdpi screen, so the waveform width the bounds are
        // checked against is the same on every run.
        RingtoneEditActivity activity = open(TestAudio.writeMp3(new File(music, "song.mp3"), 7000, "Song", null, null));
        WaveformView waveform = activity.findViewById(R.id.waveform);
        // Two steps in, four out and two back in, so zooming out goes two steps below the starting
        // level.
        int[] steps = {R.id.zoom_in, R.id.zoom_in, R.id.zoom_out, R.id.zoom_out, R.id.zoom_out, R.id.zoom_out, R.id.zoom_in, R.id.zoom_in};
        for (int step : steps) {
            activity.findViewById(step).performClick();
            idleFor(300);
            // After every step the whole waveform must fit, with no scroll offset and its last
            // position within the view's width.
            assertEquals(0, waveform.getOffset());
            assertTrue(waveform.maxPos() <= waveform.getWidth());
            for (int id : new int[]{R.id.startmarker, R.id.endmarker}) {
                View marker = activity.findViewById(id);
                assertEquals(1f, marker.getAlpha(), 0f);
                int centre = marker.getLeft() + marker.getWidth() / 2;
                // Both markers must be fully opaque and have their centres inside the waveform's
                // horizontal span.
                assertTrue(centre >= 0 && centre <= waveform.getWidth());
            }
        }
    }

    @Test
    public void cutMiddleAndDuplicateOfTwoToFiveOnTenSeconds() throws Exception {
        File wav = TestAudio.writeWav(new File(music, "tone.wav"), 10000, "Tone", null, null);
        // Cutting the middle 3 s out of a 10 s file leaves 7 s.
        assertEquals(7.0, cut(open(wav), R.id.btn_middle, "Tone.wav"), 0.01);
        File mp3 = TestAudio.writeMp3(new File(music, "song.mp3"), 10000, "Song", null, null);
        // Duplicating the 3 s range adds it once more: 10 + 3 = 13 s.
        assertEquals(13.0, cut(open(mp3), R.id.btn_duplicate, "Song.mp3"), 0.05);
    }

    @Test
    public void startAfterEndIsPulledBackToTheEnd() throws Exception {
        RingtoneEditActivity activity = open(TestAudio.writeMp3(new File(music, "song.mp3"), 10000, "Song", null, null));
        type(activity, R.id.endtext, "5.00");
        type(activity, R.id.starttext, "8.00");
        // 2.1 s of looper time lets the editor check the pair; a start of 8.00 past the end of
        // 5.00 is set to the end's text and a toast explains why.
        idleFor(2100);
        assertEquals(text(activity, R.id.endtext), text(activity, R.id.starttext));
        assertEquals("The start time cannot be later than the end time.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingThePreviewBarPlaysFromThatSecondOfThePreview() throws Exception {
        // Android plays a byte range of the file as it plays the file; here each is a 10 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        RingtoneEditActivity activity = open(TestAudio.writeMp3(new File(music, "song.mp3"), 10000, "Song", null, null));
        type(activity, R.id.starttext, "2.00");
        type(activity, R.id.endtext, "8.00");
        idleFor(300);
        activity.findViewById(R.id.play_preview).performClick();
        SeekBar bar = activity.findViewById(R.id.seekbar_preview);
        // Calls the bar's listener directly with fromUser true, as a drag to 3 would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        idleFor(300);
        // After 300 ms of playback time the bar still reads 3, so the preview's player was moved
        // to that point and the bar was not reset.
        assertEquals(3, bar.getProgress());
    }

    @Test
    public void leavingTheEditorReleasesItsPlayerAndLeavesNothingQueued() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the check after leaving covers each
        // one the editor made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open(TestAudio.writeMp3(new File(music, "song.mp3"), 3000, "Song", null, null));
        screen.pause().stop().destroy();
        idleFor(3000);
        // Duration.ZERO here means nothing is left queued on the main looper after 3 s, so no
        // timer outlives the editor.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertFalse(players.isEmpty());
        // END is the state a MediaPlayer enters after release.
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private String failureOpening(String name) throws Exception {
        File file = new File(music, name);
        music.mkdirs();
        new FileOutputStream(file).close();
        // ShadowMediaPlayer needs registered info for a data source to accept it; 1000 ms is given
        // so the failure comes from the editor's own checks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(RingtoneEditActivity.class, new Intent().setData(Uri.parse(file.getPath()))).setup();
        // Waits until the newest alert dialog is no longer the loading progress dialog, so the
        // error dialog's message is the one read.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void fileWithoutOrWithUnknownExtensionFails() throws Exception {
        // A name with no dot and one with an unsupported extension get different messages, and the
        // second names the extension.
        assertEquals("Sorry, this file has no extension, so its type is unknown.", failureOpening("clip"));
        assertEquals("Sorry, this type of file cannot be edited: xyz", failureOpening("clip.xyz"));
    }
}
