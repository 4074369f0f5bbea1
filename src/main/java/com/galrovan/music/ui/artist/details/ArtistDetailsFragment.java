/*
 * Builds a details screen for one artist. newInstance stores the artist's id and name as fragment
 * arguments, and the title and song list are read back from them. The arguments are kept with the
 * fragment when it is recreated.
 */
package com.galrovan.music.ui.artist.details;

import android.os.Bundle;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Artist;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.ui.base.SongListDetailsFragment;

import java.util.List;

/**
 * Shows the songs of one artist, added over the artists tab. The artist's id and name come from
 * the arguments, so instances are made through newInstance.
 */
public class ArtistDetailsFragment extends SongListDetailsFragment {

    public static ArtistDetailsFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        // The keys "id" and "name" must match the ones getTitle and loadSongs read.
        args.putLong("id", artist.getId());
        args.putString("name", artist.getArtistName());
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("name");
    }

    @Override
    protected List<Song> loadSongs() {
        // init returns the repository itself, so this works even when no presenter has initialised
        // it first.
        return AppRepository.init(getContext()).getDataManager().getSongListOfArtist(getArguments().getLong("id"));
    }
}
