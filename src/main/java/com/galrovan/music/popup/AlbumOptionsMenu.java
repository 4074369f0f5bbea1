/*
 * Builds one popup for three row kinds: each showMenu loads the songs up front and passes them,
 * with an optional second action, to show, which plays the whole list from its first song on "play
 * all".
 */
package com.galrovan.music.popup;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.DatabaseHelper;
import com.galrovan.music.data.models.Album;
import com.galrovan.music.data.models.Artist;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.event.AppEvent;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.tageditor.DialogEditTagAlbum;

import galrovan.team.music.player.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The menu of an album, artist or playlist row: play all of its songs; for an album also edit
 * its tags, for a user playlist also delete it.
 */
public class AlbumOptionsMenu {

    /**
     * Menu item ids; the click listener tells the second item from everything else by ID_MORE
     * alone.
     */
    private static final int ID_PLAY_ALL = 1, ID_MORE = 2;

    private final Context context;

    public AlbumOptionsMenu(Context context) {
        this.context = context;
    }

    public void showMenu(View view, Album album) {
        // The album's songs are read when the menu opens, not when the item is clicked.
        show(view, AppRepository.init(context).getDataManager().getSongListInAlbum(album.getId()),
                R.string.menu_edit_tags, () -> DialogEditTagAlbum.newInstance(album)
                        .show(((FragmentActivity) context).getSupportFragmentManager(), "edit_album_tags"));
    }

    public void showMenu(View view, Artist artist) {
        // No second item: with a null runnable, show adds only "play all".
        show(view, AppRepository.init(context).getDataManager().getSongListOfArtist(artist.getId()), 0, null);
    }

    public void showMenu(View view, Playlist playlist) {
        // Playlist songs come from the database helper, whereas album and artist songs come from
        // the data manager.
        DatabaseHelper db = AppRepository.init(context).getDatabaseHelper();
        // The system playlists (negative ids) cannot be deleted.
        show(view, db.getSongListInPlaylist(playlist.getId()), R.string.menu_delete_playlist,
                playlist.getId() < 0 ? null : () -> {
                    // The event makes the playlists tab reload its list without the deleted row.
                    db.deletePlaylist(playlist.getId());
                    EventBus.getDefault().post(AppEvent.PLAYLIST_CHANGED);
                });
    }

    /**
     * Shows "play all" and, when more is given, a second item titled moreTitle that runs it.
     */
    private void show(View view, List<Song> songs, int moreTitle, Runnable more) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenu().add(Menu.NONE, ID_PLAY_ALL, 0, R.string.menu_play_all);
        if (more != null) popup.getMenu().add(Menu.NONE, ID_MORE, 1, moreTitle);
        popup.setOnMenuItemClickListener(item -> {
            // Any item other than ID_MORE plays; an empty song list does nothing rather than start
            // an empty queue.
            if (item.getItemId() == ID_MORE) more.run();
            else if (!songs.isEmpty()) PlayerController.playSongs(songs, 0, true);
            return true;
        });
        popup.show();
    }
}
