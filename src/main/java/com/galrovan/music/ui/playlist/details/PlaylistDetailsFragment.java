/*
 * Supplies the title and songs of one playlist id to SongListDetailsFragment, reading both from
 * the database each time they are asked for. An id stored as a playlist uses its own name; any
 * other id gets a system name from PlaylistPresenter. On destroy it shows the playlists tab's fab
 * again.
 */
package com.galrovan.music.ui.playlist.details;

import android.os.Bundle;
import android.view.View;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.DatabaseHelper;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.ui.base.SongListDetailsFragment;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.playlist.list.PlaylistPresenter;

import java.util.List;

/**
 * Shows the songs of one playlist, a user one or a system one (history, most played,
 * favourites), added over the playlists tab, which hides its fab meanwhile.
 */
public class PlaylistDetailsFragment extends SongListDetailsFragment {

    public static PlaylistDetailsFragment newInstance(long playlistId) {
        Bundle args = new Bundle();
        // The id travels in the arguments, so it survives the fragment being recreated.
        args.putLong("id", playlistId);
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private DatabaseHelper database() {
        return AppRepository.init(getContext()).getDatabaseHelper();
    }

    @Override
    protected String getTitle() {
        long id = getArguments().getLong("id");
        Playlist playlist = database().getPlaylist(id);
        // An id with no stored playlist is taken as a system playlist.
        return playlist != null ? playlist.getPlaylistName() : getString(PlaylistPresenter.getSystemPlaylistName(id));
    }

    @Override
    protected List<Song> loadSongs() {
        return database().getSongListInPlaylist(getArguments().getLong("id"));
    }

    /**
     * Runs when Back closes the screen (called by the playlists tab, then by its back stack): the
     * fab that the tab hid while this screen was open comes back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because only MainActivity has the fab; a null activity after detaching also
        // fails instanceof, so nothing is called then.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
        }
    }
}
