/*
 * Shows the song list with pull-to-refresh, an inline search box, sort and shuffle buttons, and an
 * empty state with an ad slot. A presenter attached in onCreate loads, reloads and searches songs
 * and answers through showSongs and hideRefreshing. showSongs refills the one list the adapter
 * also holds, so the rows, the empty state and the search title all follow it. Views are bound and
 * the adapter is set up in onViewCreated before the first load is asked for, and onDestroyView
 * detaches the presenter before clearing the bound views.
 */
package com.galrovan.music.ui.songs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.galrovan.music.AppConfig;
import com.galrovan.music.popup.SongOptionsMenu;
import com.galrovan.music.popup.SortHelper;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.base.BaseFragment2;
import com.galrovan.music.ui.player.PlayerActivity;
import com.galrovan.music.utils.AdsHolder;
import com.galrovan.music.utils.AdsLoader;
import com.galrovan.music.utils.ViewUtils;
import com.utility.UtilsLib;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link SongsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SongsFragment extends BaseFragment2 implements SongsView {


    ///////////////////////////////
    /****** Songs Tab ********/

    /** ##### recylerview songs ##### */
    @BindView(R.id.rv_songs)
    RecyclerView rvSongs;

    @BindView(R.id.swipe_refresh_songs)
    SwipeRefreshLayout swipeRefreshSongs;

    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;

    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;


    /** ###### Search View ###### */
    @BindView(R.id.ib_song_search)
    ImageView ibSongSearch;

    @BindView(R.id.txt_search_title)
    TextView txtSearchTitle;

    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvSongSearchTrack;

    @BindView(R.id.rl_song_search)
    RelativeLayout rlSongSearch;

    @BindView(R.id.box_search)
    View boxSearch;

    /** ##### Button ##### */
    @BindView(R.id.btn_sort_list)
    View btnSortList;

    @BindView(R.id.btn_shuft_list)
    View btnShuffleList;


    private Unbinder unbinder;

    private Context context;

    // Presenter
    private SongsPresenter presenter;
    /**
     * Handed by reference to SongAdapter, so it is cleared and refilled, never replaced.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private SongOptionsMenu songPopupMenu;
    // Menu sort
    private SortHelper sortMenu;

    /**
     * The last text typed into the search box; while it is empty, showSongs puts the song count
     * into the search title.
     */
    private String searchQuery = "";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SongsFragment.
     */
    public static SongsFragment newInstance() {
        // The arguments bundle is empty; nothing in the fragment reads it.
        Bundle args = new Bundle();
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Created before any view exists, so the presenter lives across view recreation and is
        // linked to the fragment through attachView.
        presenter = new SongsPresenter(context);
        presenter.attachView(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        // Binding must come before the lines below, which touch bound views; the Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // set no datas
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);
        // Menu action
        sortMenu = new SortHelper(context);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup must run first, because showSongs calls adapter.notifyDataSetChanged and the
        // adapter has to exist before any load answers.
        setupRecyclerView(); // recyclerview
        // load datas
        refreshSongs();
    }

    public void refreshSongs() {
        // The spinner is turned on by hand here; showSongs or hideRefreshing turns it off.
        swipeRefreshSongs.setRefreshing(true);
        presenter.loadSongs();
    }


    /**************************************************************************************************
     * ############### Private methods ###############                                                  *
     **************************************************************************************************/

    private void setupRecyclerView() {
        // Passing this fragment as the listener gives the rows the pressable layout and a visible
        // menu button.
        adapter = new SongAdapter(context, songs, this);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        /**        Peer recyclerview with adaptater           **/
        rvSongs.setAdapter(adapter);
        // SwipeRefreshLayout
        swipeRefreshSongs.setOnRefreshListener(() -> presenter.reloadSongs());
        // set search view
        setupSearchView();
        // Shuffle all button
        btnShuffleList.setVisibility(View.VISIBLE);
    }

    private void setupSearchView() {
        ViewUtils.setKeyboardVisible(getActivity(), false);
        // SRC_IN tints the field background white while keeping its shape.
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        //Action sur le bouton entrer
        actvSongSearchTrack.setOnEditorActionListener((v, actionId, event) -> {
            //Check if the search button on keyboard submit or action search button is press
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                searchSongs(actvSongSearchTrack.getText().toString());
                UtilsLib.showOrHideKeyboard(requireActivity(), false);
                // Request focus again after 200ms
                new Handler().postDelayed(() -> actvSongSearchTrack.requestFocus(), 200);
            }// end if
            // Returning false leaves the action unconsumed, so the widget's own handling of it
            // still runs.
            return false;
        });
    }

    /**************************************************************************************************
     * ############### Public methods ###############                                                  *
     **************************************************************************************************/
    /**
     * Start searching based on the query
     *
     * @param query string query to search
     */
    public void searchSongs(String query) {
        presenter.searchSongs(query);
    }


    @Override
    public void refreshAds() {
        super.refreshAds();
        try {
            // Ads are added only when enabled, with an empty list, while the fragment is visible
            // to the user. The empty ad view then replaces the no-song image when it exists and is
            // visible; otherwise the image stays. Any exception is printed and dropped, so an ad
            // failure leaves the screen as it was.
            if (AppConfig.adsEnabled && songs.isEmpty() && getUserVisibleHint()) {
                AdsLoader.addAdView(llAdsContainerEmptySong, AdsHolder.emptyAdView);
                if (AdsHolder.emptyAdView != null && AdsHolder.emptyAdView.getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**************************************************************************************************
     * ############### Events ###############                                                        *
     **************************************************************************************************/

    private void setEmptyState(boolean isEmptySong) {
        // The empty case hides sort and shuffle, shows the message, image and ad container, and
        // then lets refreshAds swap the image for an ad. The non-empty case reverses each of
        // these.
        if (isEmptySong) {
            btnSortList.setVisibility(View.GONE);
            btnShuffleList.setVisibility(View.GONE);
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            refreshAds();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            btnShuffleList.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRefreshing() {
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
        }
    }

    @Override
    public void showSongs(List<Song> songs) {
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
        }
        // A null list is treated as empty.
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
        adapter.notifyDataSetChanged();

        if (this.songs.isEmpty()) {
            setEmptyState(true);
            // The title changes only while no search text is set, so search results never rewrite
            // it. With 25 songs it reads the hint followed by " (25)"; with none it is just the
            // hint.
            if (TextUtils.isEmpty(this.searchQuery)) {
                txtSearchTitle.setText(R.string.tab_song_search_hint);
                actvSongSearchTrack.setHint(R.string.tab_song_search_hint);
            }
        } else {
            setEmptyState(false);
            if (TextUtils.isEmpty(this.searchQuery)) {
                txtSearchTitle.setText(context.getString(R.string.tab_song_search_hint) + " (" + this.songs.size() + ")");
                actvSongSearchTrack.setHint(context.getString(R.string.tab_song_search_hint) + " (" + this.songs.size() + ")");
            }
        }
    }


    @Override
    public void onSongClick(Song song, int position) {
        // Tapping the song that is already current opens the player screen with request code 12,
        // casting context to Activity because it came from getContext(). Any other song starts the
        // whole shown list playing from that position.
        if (PlayerController.getCurrentSong().cursorId == song.cursorId) {
            Intent intent = new Intent(context, PlayerActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        } else {
            PlayerController.playSongs(songs, position, true);
        }
    }

    //    show pop menu for each song
    @Override
    public void onSongMenuClick(View view, Song song, int position) {
        // Created on the first tap and reused afterwards; it receives the whole list together with
        // the song and position.
        if (songPopupMenu == null) {
            songPopupMenu = new SongOptionsMenu(context, getChildFragmentManager());
        }
        songPopupMenu.showMenu(view, song, position, songs);
    }


    /** ##################################### */
    /******************** Listener **********************/

    /**** onClick Event for sort songs button ****/
    @OnClick(R.id.btn_sort_list)
    void sortListSong() {
        // The sort menu is anchored to the sort button.
        sortMenu.showSortMenu(btnSortList, "SONG");
    }

    /**** onClick Event for shuffle all songs button ****/
    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong() {
        // Shuffles the list as currently shown, which may be a search result.
        PlayerController.shuffleSongs(songs, true);
    }

    @OnClick(R.id.btn_clear_search_text)
    void onClearBoxSearch() {
        // The first tap empties the text, which fires onTextChanged and so searches with an empty
        // query. A tap on an already empty box closes the search box and makes the search icon
        // clickable again.
        if (actvSongSearchTrack.getText() != null && !actvSongSearchTrack.getText().toString().isEmpty()) {
            actvSongSearchTrack.setText(null);
        } else {
            txtSearchTitle.setVisibility(View.VISIBLE);
            rlSongSearch.setVisibility(View.GONE);
            ibSongSearch.setClickable(true);
            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onSearch() {
        // Opening shows the box, focuses it, shows the keyboard and disables the icon so it cannot
        // fire again while the box is open. Closing hides the box and the keyboard and restores
        // the title.
        if (rlSongSearch.getVisibility() == View.GONE) {
            rlSongSearch.setVisibility(View.VISIBLE);
            actvSongSearchTrack.requestFocus();
            ViewUtils.setKeyboardVisible(getActivity(), true);
            txtSearchTitle.setVisibility(View.GONE);
            ibSongSearch.setClickable(false);
        } else {
            rlSongSearch.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.VISIBLE);
            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }


    @OnTextChanged(R.id.actv_song_search_track)
    void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, including the clear in onClearBoxSearch, so each keystroke starts
        // a new search.
        searchQuery = s.toString();
        searchSongs(searchQuery);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before unbind nulls the bound views that showSongs and
        // hideRefreshing use.
        presenter.detachView();
        unbinder.unbind();
    }
}
