/*
 * A base for a details screen that lists songs. Subclasses give the title and the songs.
 * onCreateView fills the shared list, wires the buttons and builds a SongAdapter. That adapter is
 * stored in BaseFragment2's field, so playback changes redraw it. Taps and menus use the same list
 * the adapter shows.
 */
package com.galrovan.music.ui.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovan.music.data.models.Song;
import com.galrovan.music.popup.SongOptionsMenu;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.songs.SongAdapter;
import com.galrovan.music.ui.songs.SongItemListener;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A details screen added over a tab that lists songs (an artist's, a playlist's): its title, a
 * back button, shuffle-all, and the songs, each played from the list or opened in its menu.
 */
public abstract class SongListDetailsFragment extends BaseFragment2 implements SongItemListener {

    /**
     * Shared with the adapter and the player calls, so it is refilled in place.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    /**
     * Made on first use and reused for every later menu.
     */
    private SongOptionsMenu songMenu;

    protected abstract String getTitle();

    protected abstract List<Song> loadSongs();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment machinery.
        View v = inflater.inflate(R.layout.fragment_list_details, container, false);
        ((TextView) v.findViewById(R.id.tv_details_title)).setText(getTitle());
        // Back goes through the activity, whose tab closes this screen.
        v.findViewById(R.id.ib_details_back).setOnClickListener(b -> requireActivity().onBackPressed());
        // The whole current list is shuffled, not the visible rows alone.
        v.findViewById(R.id.btn_shuft_list).setOnClickListener(b -> PlayerController.shuffleSongs(songs, true));

        // The view is recreated when this screen returns from the back stack. Clearing first
        // keeps, for example, 10 songs at 10 instead of 20.
        songs.clear();
        songs.addAll(loadSongs());
        // A new adapter each time the view is built, over the same list object.
        adapter = new SongAdapter(getContext(), songs, this);
        RecyclerView rv = v.findViewById(R.id.rv_details);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        return v;
    }

    @Override
    public void onSongClick(Song song, int position) {
        // position indexes the same list the adapter shows, so the tapped row is the song that
        // plays.
        PlayerController.playSongs(songs, position, true);
    }

    @Override
    public void onSongMenuClick(View view, Song song, int position) {
        if (songMenu == null) {
            songMenu = new SongOptionsMenu(getContext(), getChildFragmentManager());
        }
        // The list is passed along with the position, so the menu acts on this screen's songs.
        songMenu.showMenu(view, song, position, songs);
    }
}
