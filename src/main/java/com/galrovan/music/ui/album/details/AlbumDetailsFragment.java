/*
 * Shows the songs of one album and lets the user play, shuffle, sort or open a menu for each song.
 * The presenter loads the songs and hands them back through showSongs, which also closes the
 * screen when the album has none. The lifecycle methods must run in order: onCreate creates and
 * attaches the presenter, onCreateView binds the views and reads the album, and onViewCreated
 * wires the list and starts the first load. onDestroyView unbinds the views, detaches the
 * presenter and cancels any pending close.
 */
package com.galrovan.music.ui.album.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galrovan.music.popup.SongOptionsMenu;
import com.galrovan.music.popup.SortHelper;
import com.galrovan.music.data.models.Album;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.base.BaseFragment2;
import com.galrovan.music.ui.songs.SongAdapter;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailsFragment extends BaseFragment2 implements AlbumDetailsView {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and set back to null by
     * unbinder.unbind in onDestroyView, so they can only be used between those two calls.
     */
    @BindView(R.id.tv_album_detail_title) TextView tvAlbumDetailTitle;
    @BindView(R.id.rv_album_detail) RecyclerView rvAlbumDetail;
    @BindView(R.id.swipe_refresh_album_detail) SwipeRefreshLayout swipeRefreshAlbumDetail;
    @BindView(R.id.btn_shuft_list) View btnShuffleAll;

    private Context context;
    private AlbumDetailsPresenter presenter;
    /**
     * The adapter, PlayerController and the song menu all receive this same list object, and
     * showSongs refills it in place rather than replacing it, so all three always see the current
     * songs.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private Album album;
    private SongOptionsMenu songMenu;
    private SortHelper sortMenu;
    private Unbinder unbinder;
    /**
     * The handler is created along with the fragment, so the delayed close runs on that thread's
     * looper, which is normally the main thread; onDestroyView clears it.
     */
    private final Handler closeHandler = new Handler();

    /**
     * The album is stored under the key "data", which onCreateView reads back; passing it through
     * the arguments Bundle lets it survive when the fragment is recreated.
     */
    public static AlbumDetailsFragment newInstance(Album album) {
        Bundle args = new Bundle();
        args.putParcelable("data", album);
        AlbumDetailsFragment fragment = new AlbumDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new AlbumDetailsPresenter(context);
        presenter.attachView(this);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_details, container, false);
        unbinder = ButterKnife.bind(this, v);
        sortMenu = new SortHelper(context);
        // The album must be read here, before onViewCreated calls setUpViews, which uses it for
        // the title and for every load.
        album = getArguments().getParcelable("data");
        return v;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
    }

    /**
     * Because the root has a click listener, it consumes taps, so they do not reach views lying
     * under this screen.
     */
    @OnClick({ R.id.root_container }) void fakeClick() {
        // Swallows clicks on the root container
    }

    @OnClick(R.id.btn_sort_list) void sortListSong(View btn) {
        sortMenu.showSortMenu(btn, "SONG");
    }

    public void setUpViews() {
        // The adapter is attached before loadSongs runs, so showSongs can notify it even if the
        // presenter calls back at once.
        adapter = new SongAdapter(context, songs, this);
        rvAlbumDetail.setLayoutManager(new LinearLayoutManager(context));
        rvAlbumDetail.setAdapter(adapter);
        presenter.loadSongs(album);

        tvAlbumDetailTitle.setText(album.getAlbumName());
        // A pull-to-refresh reloads the same album, and showSongs then stops the spinner.
        swipeRefreshAlbumDetail.setOnRefreshListener(() -> presenter.loadSongs(album));
        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSongs(List<Song> songList) {
        // The spinner is only stopped when a pull-to-refresh started it; the first load never
        // shows it.
        if (swipeRefreshAlbumDetail.isRefreshing()) swipeRefreshAlbumDetail.setRefreshing(false);
        songs.clear();
        // A null result is treated as an empty album, so it clears the list and leads to the
        // delayed close.
        if (songList != null) songs.addAll(songList);
        adapter.notifyDataSetChanged();
        // An empty album closes this screen through onBack, posted 250 ms later instead of run
        // inside this callback; leaving the screen first cancels it.
        if (songs.isEmpty() && isAdded()) {
            // The isAdded check keeps onBack from being scheduled when the fragment is detached,
            // because requireActivity would throw in that case.
            closeHandler.postDelayed(() -> AlbumDetailsFragment.this.onBack(), 250);  // Close if empty
        }
    }

    @Override
    public void onSongClick(Song song, int position) {
        // The whole album is passed with the tapped index, so playback starts at that song and
        // carries on through the rest of the album.
        PlayerController.playSongs(songs, position, true);
    }

    @Override
    public void onSongMenuClick(View btn, Song song, int position) {
        // The menu is built the first time it is needed and then reused for every later song.
        if (songMenu == null) {
            songMenu = new SongOptionsMenu(context, getChildFragmentManager());
        }
        songMenu.showMenu(btn, song, position, songs);
    }

    @OnClick(R.id.ib_album_detail_back) void onBack() {
        // The close goes through the activity's normal back handling, so it follows the same path
        // as the system back key.
        requireActivity().onBackPressed();  // This close
    }

    @OnClick(R.id.btn_shuft_list) void shuffAllSong() {
        PlayerController.shuffleSongs(songs, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
        // Passing null removes every pending callback, so a scheduled onBack cannot run after the
        // views are unbound.
        closeHandler.removeCallbacksAndMessages(null);
    }
}
