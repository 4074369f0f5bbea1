/*
 * Builds the sort popup from the sort enum chosen by type, checks the key and flags saved in
 * CurrentSongReader, and writes the user's choice straight back there; nothing is re-sorted here.
 * Key items take their enum index as id, so the click handler finds the key again by indexing the
 * same array.
 */
package com.galrovan.music.popup;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.sorts.AlbumSort;
import com.galrovan.music.data.models.sorts.ArtistSort;
import com.galrovan.music.data.models.sorts.PlaylistSort;
import com.galrovan.music.data.models.sorts.SongSort;

import galrovan.team.music.player.R;

/**
 * The sort menu of a list: its keys, a descending switch and, for albums, the grid switch. The
 * choice is saved in the preferences; the presenter of the shown list listens to them and shows
 * the list again, re-sorted.
 */
public class SortHelper {

    /**
     * Keys use ids 0 to keys.length - 1, so the two fixed ids must stay above any key count.
     */
    private static final int GROUP_KEYS = 0;
    private static final int ID_DESCENDING = 100;
    private static final int ID_GRID = 101;

    private final Context context;

    public SortHelper(Context context) {
        this.context = context;
    }

    /**
     * @param type "SONG", "ALBUM", "ARTIST" or "PLAYLIST"
     */
    public void showSortMenu(View anchor, String type) {
        Enum<?>[] keys = keysOf(type);
        // Every sort enum starts with NAME, the default mode.
        String mode = CurrentSongReader.getSortMode(context, type, valueOf(keys[0]));
        // Any stored order other than SORT_DESC reads as ascending.
        boolean descending = CurrentSongReader.SORT_DESC.equals(CurrentSongReader.getSortOrder(context, type));

        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        for (int i = 0; i < keys.length; i++) {
            // Id and order are both the key's index i; only the key whose value equals the saved
            // mode is checked.
            menu.add(GROUP_KEYS, i, i, labelOf(keys[i])).setChecked(valueOf(keys[i]).equals(mode));
        }
        // Exclusive checking makes the keys radio items, one checked at a time.
        menu.setGroupCheckable(GROUP_KEYS, true, true);
        // Order keys.length places it right after the keys.
        menu.add(Menu.NONE, ID_DESCENDING, keys.length, R.string.sort_descending)
                .setCheckable(true).setChecked(descending);
        if ("ALBUM".equals(type)) {
            menu.add(Menu.NONE, ID_GRID, keys.length + 1, R.string.sort_album_grid)
                    .setCheckable(true).setChecked(CurrentSongReader.isAlbumGridMode(context));
        }
        // descending is captured now, so a click flips the order that was shown rather than one
        // read again.
        popup.setOnMenuItemClickListener(item -> onItemClick(item, type, keys, descending));
        popup.show();
    }

    private boolean onItemClick(MenuItem item, String type, Enum<?>[] keys, boolean descending) {
        if (item.getItemId() == ID_DESCENDING) {
            // Writes the opposite of what was shown: shown descending writes SORT_ASC, shown
            // ascending writes SORT_DESC.
            CurrentSongReader.setSortOrder(context, type, descending ? CurrentSongReader.SORT_ASC : CurrentSongReader.SORT_DESC);
        } else if (item.getItemId() == ID_GRID) {
            CurrentSongReader.setAlbumGridMode(context, !CurrentSongReader.isAlbumGridMode(context));
        } else {
            // Any other id is a key index; for example item 2 stores the value of keys[2].
            CurrentSongReader.setSortMode(context, type, valueOf(keys[item.getItemId()]));
        }
        return true;
    }

    private static Enum<?>[] keysOf(String type) {
        switch (type) {
            case "ALBUM":
                return AlbumSort.values();
            case "ARTIST":
                return ArtistSort.values();
            case "PLAYLIST":
                return PlaylistSort.values();
            default:
                return SongSort.values();
        }
    }

    /**
     * Each sort enum has its own getValue, so the key is cast by type; anything not matched
     * earlier is cast to PlaylistSort.
     */
    private static String valueOf(Enum<?> key) {
        if (key instanceof SongSort) return ((SongSort) key).getValue();
        if (key instanceof AlbumSort) return ((AlbumSort) key).getValue();
        if (key instanceof ArtistSort) return ((ArtistSort) key).getValue();
        return ((PlaylistSort) key).getValue();
    }

    /**
     * Labels go by the constant's name, so a name shared by several enums, such as ALBUM, gets one
     * label everywhere; any other name, NAME included, gets the name label.
     */
    private static int labelOf(Enum<?> key) {
        switch (key.name()) {
            case "ALBUM":
                return R.string.sort_album;
            case "ARTIST":
                return R.string.sort_artist;
            case "DURATION":
                return R.string.sort_duration;
            case "DATE_MODIFIED":
                return R.string.sort_date_modified;
            case "DATE_ADDED":
                return R.string.sort_date_added;
            case "HIDE_DURATION":
                return R.string.sort_hide_duration;
            case "NO_OF_TRACKS":
                return R.string.sort_no_of_tracks;
            case "NO_OF_ALBUMS":
                return R.string.sort_no_of_albums;
            default:
                return R.string.sort_name;
        }
    }
}
