/*
 * Robolectric tests of the tag editor and of the ringtone cutter entry. setUp writes d.mp3 with
 * extra tags before SongsTabTest.start scans the folder, so the app sees four songs. Each test
 * opens a row's menu and picks an item through choose, which calls the shadow popup's listener. It
 * then finds the dialog by its fragment tag: "edit_tags" in the songs fragment's child manager, or
 * "edit_album_tags" in the activity's manager. Saves finish asynchronously, so await polls, and
 * results are checked by reading the tags back from the files with jaudiotagger.
 */
package com.galrovan.music.ui.tageditor;

import static com.galrovan.music.ui.songs.SongsTabTest.fragment;
import static com.galrovan.music.ui.songs.SongsTabTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.host.TestAudio;
import com.galrovan.music.ui.album.list.AlbumFragment;
import com.galrovan.music.ui.editor.RingtoneEditActivity;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.songs.SongsFragment;
import com.galrovan.music.ui.songs.SongsTabTest;

import galrovan.team.music.player.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    /**
     * The same folder that SongsTabTest.start writes a, b and c into, so d.mp3 lies beside them.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private MainActivity activity;
    private SongsFragment songs;

    /** Clicks the item of the latest popup menu, or of its submenus, titled so. */
    public static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // An item with a submenu is searched through its submenu entries, and any other item
            // is checked once as itself; submenu parents are never matched.
            for (int j = 0; j < (item.hasSubMenu() ? item.getSubMenu().size() : 1); j++) {
                MenuItem it = item.hasSubMenu() ? item.getSubMenu().getItem(j) : item;
                // Every item with that title is clicked, so a title that appears twice fires
                // twice.
                if (title.equals(it.getTitle().toString())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(it);
            }
        }
        idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms waits, about 5 s, and drains the looper each round so
        // that results posted back to the main thread arrive. On timeout it returns quietly and
        // leaves the assertions that follow to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static String tag(File file, FieldKey key) throws Exception {
        // Reads the file from disk on each call, so it sees what the app committed; getFirst gives
        // the first value stored for the key.
        return AudioFileIO.read(file).getTag().getFirst(key);
    }

    @Before
    public void setUp() throws Exception {
        // 1000 ms shows as 0:01, and album Three keeps d.mp3 out of album One.
        File d = TestAudio.writeMp3(new File(music, "d.mp3"), 1000, "Delta", "Dan", "Three");
        AudioFile audio = AudioFileIO.read(d);
        Tag tag = audio.getTag();
        tag.setField(FieldKey.GENRE, "Jazz");
        tag.setField(FieldKey.YEAR, "1999");
        tag.setField(FieldKey.TRACK, "7");
        tag.setField(FieldKey.LYRICS, "la la");
        // The extra tags are written into the file before start() scans the folder, so the dialog
        // can show them.
        audio.commit();
        activity = SongsTabTest.start();
        songs = fragment(activity.getSupportFragmentManager().getFragments(), SongsFragment.class);
    }

    /** Clicks the item in the menu of the third song, Delta. */
    private void deltaMenu(String item) {
        RecyclerView list = songs.getView().findViewById(R.id.rv_songs);
        // Lays out the list so that row 2, Delta, exists; the title check at index 2 later in this
        // class relies on the same position.
        SongsTabTest.rows(list);
        list.getChildAt(2).findViewById(R.id.ib_item_song_more).performClick();
        choose(item);
    }

    /** Clicks the item in the menu of the first album, One, in the album list. */
    private static void firstAlbumMenu(MainActivity activity, String item) {
        AlbumFragment albums = fragment(activity.getSupportFragmentManager().getFragments(), AlbumFragment.class);
        // List mode is set before the album list is read, so its rows carry the list-layout menu
        // button looked up below.
        CurrentSongReader.setAlbumGridMode(activity, false);
        RecyclerView list = albums.getView().findViewById(R.id.rv_albums);
        SongsTabTest.rows(list);
        // Row 0 is album One, which holds a.mp3 and b.mp3.
        list.getChildAt(0).findViewById(R.id.ib_item_album_more_list).performClick();
        choose(item);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void songDialogShowsTheTagsAndWritesAChangedTitle() throws Exception {
        deltaMenu("Edit tags");
        DialogFragment dialog = (DialogFragment) songs.getChildFragmentManager().findFragmentByTag("edit_tags");
        View v = dialog.getView();
        // The fields show title, album, artist, genre, year, track (in image_text) and lyrics, in
        // that order.
        assertEquals("Delta|Three|Dan|Jazz|1999|7|la la", String.join("|", text(v, R.id.title1), text(v, R.id.title2),
                text(v, R.id.artist), text(v, R.id.genre), text(v, R.id.year), text(v, R.id.image_text), text(v, R.id.lyrics)));

        ((TextView) v.findViewById(R.id.title1)).setText("  ");
        // A title of only spaces counts as empty: a toast appears, the dialog stays open and the
        // file keeps "Delta".
        v.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("The title is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertEquals("Delta", tag(new File(music, "d.mp3"), FieldKey.TITLE));

        ((TextView) v.findViewById(R.id.title1)).setText("Delta Two");
        v.findViewById(R.id.btn_ok).performClick();
        // The dialog closes once the save has finished, so waiting for that keeps the file read
        // below from racing the write.
        await(() -> !dialog.isAdded());
        assertEquals("Delta Two", tag(new File(music, "d.mp3"), FieldKey.TITLE));
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
        // Row 2 of the songs list shows the new title with its old artist and length.
        assertEquals("Delta Two|Dan|0:01", SongsTabTest.rows(songs.getView().findViewById(R.id.rv_songs)).get(2));
    }

    @Test
    public void withoutWritePermissionTheEditWaitsForIt() throws Exception {
        // Write permission is withdrawn before the dialog opens, so the OK press cannot write at
        // once.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deltaMenu("Edit tags");
        DialogFragment dialog = (DialogFragment) songs.getChildFragmentManager().findFragmentByTag("edit_tags");
        ((TextView) dialog.getView().findViewById(R.id.year)).setText("2001");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        idle();
        // Index 1 of the last permission request holds the write permission, and the year on disk
        // is still 1999.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals("1999", tag(new File(music, "d.mp3"), FieldKey.YEAR));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand with request code 1000; after it, the held edit is
        // written and year 2001 reaches the file.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> "Tags saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2001", tag(new File(music, "d.mp3"), FieldKey.YEAR));
    }

    @Test
    public void albumDialogRenamesTheAlbumOfEachOfItsSongs() throws Exception {
        firstAlbumMenu(activity, "Edit tags");
        // The album dialog hangs on the activity's own fragment manager, not on a child manager.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_album_tags");
        TextView title = dialog.getView().findViewById(R.id.title);
        assertEquals("One", title.getText().toString());
        title.setText("Uno");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        await(() -> !dialog.isAdded());
        // a.mp3 and b.mp3 of album One become "Uno", and c.mp3 of album Two is left alone.
        assertEquals("Uno|Uno|Two", tag(new File(music, "a.mp3"), FieldKey.ALBUM) + "|"
                + tag(new File(music, "b.mp3"), FieldKey.ALBUM) + "|" + tag(new File(music, "c.mp3"), FieldKey.ALBUM));
    }

    @Test
    public void dialogsKeepTheirSongAndAlbumWhenTheSystemRecreatesTheScreen() throws Exception {
        // A second activity with its own controller, so the test can call recreate on it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        songs = fragment(screen.get().getSupportFragmentManager().getFragments(), SongsFragment.class);
        deltaMenu("Edit tags");
        // recreate tears down the activity and rebuilds it, so the songs fragment and its dialog
        // must be looked up again on the new instance.
        screen.recreate();
        idle();
        songs = fragment(screen.get().getSupportFragmentManager().getFragments(), SongsFragment.class);
        View v = ((DialogFragment) songs.getChildFragmentManager().findFragmentByTag("edit_tags")).getView();
        // The rebuilt dialog still shows Delta's title, album and year.
        assertEquals("Delta|Three|1999", text(v, R.id.title1) + "|" + text(v, R.id.title2) + "|" + text(v, R.id.year));

        firstAlbumMenu(screen.get(), "Edit tags");
        screen.recreate();
        idle();
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("edit_album_tags");
        ((TextView) dialog.getView().findViewById(R.id.title)).setText("Uno");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        await(() -> !dialog.isAdded());
        // b.mp3 belongs to album One, so the restored album dialog still edits One.
        assertEquals("Uno", tag(new File(music, "b.mp3"), FieldKey.ALBUM));
    }

    @Test
    public void cutAsRingtoneOpensTheCutterOnTheFile() {
        deltaMenu("Cut as ringtone");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneEditActivity.class.getName(), intent.getComponent().getClassName());
        // The intent data holds the file's absolute path as given, so its string equals that path.
        assertEquals(new File(music, "d.mp3").getAbsolutePath(), intent.getData().toString());
    }
}
