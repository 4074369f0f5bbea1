package com.galrovan.music.ui.artist.details;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Artist;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.popup.SongOptionsMenu;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.base.BaseFragment2;
import com.galrovan.music.ui.songs.SongAdapter;
import com.galrovan.music.ui.songs.SongItemListener;

import galrovan.team.music.player.R;

import java.util.ArrayList;

/**
 * Shows the songs of one artist, added over the artists tab. The artist's id and name come from
 * the arguments, so instances are made through newInstance.
 */
public class ArtistDetailsFragment extends BaseFragment2 implements SongItemListener {

    /**
     * Shared with the adapter and the player calls, so it is refilled in place.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private SongOptionsMenu songMenu;

    public static ArtistDetailsFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        args.putLong("id", artist.getId());
        args.putString("name", artist.getArtistName());
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_details, container, false);
        ((TextView) v.findViewById(R.id.tv_details_title)).setText(getArguments().getString("name"));
        // Back goes through the activity, whose tab closes this screen.
        v.findViewById(R.id.ib_details_back).setOnClickListener(b -> requireActivity().onBackPressed());
        v.findViewById(R.id.btn_shuft_list).setOnClickListener(b -> PlayerController.shuffleSongs(songs, true));

        songs.clear();
        songs.addAll(AppRepository.init(getContext()).getDataManager().getSongListOfArtist(getArguments().getLong("id")));
        adapter = new SongAdapter(getContext(), songs, this);
        RecyclerView rv = v.findViewById(R.id.rv_details);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        return v;
    }

    @Override
    public void onSongClick(Song song, int position) {
        PlayerController.playSongs(songs, position, true);
    }

    @Override
    public void onSongMenuClick(View view, Song song, int position) {
        if (songMenu == null) {
            songMenu = new SongOptionsMenu(getContext(), getChildFragmentManager());
        }
        songMenu.showMenu(view, song, position, songs);
    }
}
