/*
 * Builds a song's popup from the database at open time: the playlist submenu lists the user
 * playlists, and the favourite item is worded by whether the song already is one. A single
 * listener handles every item, telling playlists apart by group and the fixed items by id, and
 * posts PLAYLIST_CHANGED after each playlist or favourite change.
 */
package com.galrovan.music.popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.DatabaseHelper;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.event.AppEvent;
import com.galrovan.music.ui.editor.RingtoneEditActivity;
import com.galrovan.music.ui.tageditor.DialogEditTagSong;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The menu of a song row: add it to a user playlist, add it to or remove it from the favourites,
 * edit its tags, cut it as a ringtone.
 */
public class SongOptionsMenu {

    /** The items of the playlist submenu take this group and their playlist's id. */
    private static final int GROUP_PLAYLISTS = 1;
    /**
     * These ids can equal a playlist's id, so the listener checks the group first.
     */
    private static final int ID_ADD_TO_PLAYLIST = 1, ID_FAVORITE = 2, ID_EDIT_TAGS = 3, ID_RINGTONE = 4;

    private final Context context;
    private final FragmentManager fragmentManager;

    /**
     * @param fragmentManager shows the tag editor dialog
     */
    public SongOptionsMenu(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void showMenu(View view, Song song, int position, List<Song> songs) {
        DatabaseHelper db = AppRepository.init(context).getDatabaseHelper();
        // Read once when the menu opens; the item's title, the click action and the toast all use
        // this value, so they agree even if the state changes meanwhile.
        boolean favorite = db.isFavorite(song);
        PopupMenu popup = new PopupMenu(context, view);
        Menu menu = popup.getMenu();
        // The submenu is left out while there is no user playlist.
        List<Playlist> playlists = db.getPlaylists();
        if (!playlists.isEmpty()) {
            SubMenu addTo = menu.addSubMenu(Menu.NONE, ID_ADD_TO_PLAYLIST, 0, R.string.menu_add_to_playlist);
            for (Playlist playlist : playlists) {
                // The item id is the playlist id cast to int and is handed back to
                // addSongToPlaylist; for example playlist 2 gets item id 2, which only its group
                // tells apart from ID_FAVORITE.
                addTo.add(GROUP_PLAYLISTS, (int) playlist.getId(), Menu.NONE, playlist.getPlaylistName());
            }
        }
        menu.add(Menu.NONE, ID_FAVORITE, 1, favorite ? R.string.menu_remove_favorite : R.string.menu_add_favorite);
        menu.add(Menu.NONE, ID_EDIT_TAGS, 2, R.string.menu_edit_tags);
        menu.add(Menu.NONE, ID_RINGTONE, 3, R.string.menu_cut_ringtone);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getGroupId() == GROUP_PLAYLISTS) {
                // A true result picks the "added" message, false the "already in playlist" one.
                ViewUtils.showToast(context, db.addSongToPlaylist(item.getItemId(), song)
                        ? R.string.msg_added_to_playlist : R.string.msg_already_in_playlist);
                // Posted whichever message was shown.
                EventBus.getDefault().post(AppEvent.PLAYLIST_CHANGED);
            } else if (item.getItemId() == ID_FAVORITE) {
                // Acts on the value read at open time, so the toast below matches the action
                // taken.
                if (favorite) db.removeFromFavorites(song);
                else db.addToFavorites(song);
                ViewUtils.showToast(context, favorite ? R.string.msg_removed_favorite : R.string.msg_added_favorite);
                EventBus.getDefault().post(AppEvent.PLAYLIST_CHANGED);
            } else if (item.getItemId() == ID_EDIT_TAGS) {
                DialogEditTagSong.newInstance(song).show(fragmentManager, "edit_tags");
            } else if (item.getItemId() == ID_RINGTONE) {
                // The cutter reads the file's path from the intent's data.
                context.startActivity(new Intent(context, RingtoneEditActivity.class).setData(Uri.parse(song.getData())));
            }
            return true;
        });
        popup.show();
    }
}
