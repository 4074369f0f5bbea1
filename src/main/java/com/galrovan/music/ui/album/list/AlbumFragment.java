/*
 * Runs the album tab: it loads albums through AlbumPresenter and shows them as a list or a
 * three-column grid, depending on a stored preference. Typing in the search box sends each change
 * to the presenter, and the presenter answers through showAlbums or setGridLayout. When there are
 * no albums, the screen shows the empty-state views and an ad slot. Tapping an album opens
 * AlbumDetailsFragment in a child container. The detailsFragment field tracks whether that details
 * screen is open, which changes how ads are refreshed and how back is handled.
 */
package com.galrovan.music.ui.album.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.galrovan.music.popup.AlbumOptionsMenu;
import com.galrovan.music.popup.SortHelper;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Album;
import com.galrovan.music.ui.album.details.AlbumDetailsFragment;
import com.galrovan.music.ui.base.BaseFragment;
import com.galrovan.music.utils.AdsHolder;
import com.galrovan.music.utils.AdsLoader;
import com.galrovan.music.utils.FragmentNavigator;
import com.galrovan.music.utils.ViewUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment implements AlbumView {

    /**
     * These fields are valid only between ButterKnife.bind in onCreateView and unbinder.unbind in
     * onDestroyView.
     */
    @BindView(R.id.ib_song_search) ImageView ibAlbumSearch;
    @BindView(R.id.actv_song_search_track) AutoCompleteTextView actvAlbumSearch;
    @BindView(R.id.btn_sort_list) View btnSortList;
    @BindView(R.id.box_search) View boxAlbumSearch;
    @BindView(R.id.iv_no_data) ImageView ivAlbumNoAlbum;
    @BindView(R.id.tv_no_data) TextView tvAlbumNoAlbum;
    @BindView(R.id.rl_song_search) RelativeLayout rlAlbumSearch;
    @BindView(R.id.txt_search_title) TextView tvAlbumSearchTitle;
    @BindView(R.id.rv_albums) RecyclerView rvAlbums;
    @BindView(R.id.swipe_refresh_albums) SwipeRefreshLayout swipeRefreshAlbums;
    @BindView(R.id.ll_ads_container_empty) LinearLayout llAdsContainerEmptyAlbum;

    private Context context;
    private AlbumPresenter presenter;
    private AlbumAdapter adapter;
    /**
     * The field is set when an album is opened and cleared in onBackPressed; while it is set,
     * refreshAds hands the work to the details screen.
     */
    private AlbumDetailsFragment detailsFragment;
    /**
     * This list is shared by reference with the adapter and refilled in place by showAlbums.
     */
    private List<Album> albums = new ArrayList<>();
    private SortHelper sortMenu;
    private AlbumOptionsMenu albumMenu;
    /**
     * The field mirrors the search text. An empty value means no filter is active, which is the
     * only case in which showAlbums puts the total count into the title.
     */
    private String searchQuery = "";
    private Unbinder unbinder;

    public static AlbumFragment newInstance() {
        Bundle args = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new AlbumPresenter(context);
        presenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_albums, container, false);
        unbinder = ButterKnife.bind(this, v);
        ivAlbumNoAlbum.setImageResource(R.drawable.ic_no_album);
        tvAlbumNoAlbum.setText(R.string.tab_album_no_artist);
        sortMenu = new SortHelper(context);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
    }

    private void setUpViews() {
        tvAlbumSearchTitle.setText(R.string.title_search_album);
        actvAlbumSearch.setHint(R.string.title_search_album);
        // The grid preference is read once here; later changes arrive through setGridLayout.
        boolean isGrid = CurrentSongReader.isAlbumGridMode(context);

        adapter = new AlbumAdapter(context, albums, this);
        rvAlbums.setLayoutManager(isGrid ? new GridLayoutManager(context, 3) : new LinearLayoutManager(context));
        rvAlbums.setAdapter(adapter);
        // Setting the mode after setAdapter still works, because RecyclerView creates holders in
        // its later layout pass rather than inside setAdapter.
        adapter.setGridMode(isGrid);

        presenter.loadAlbums();

        // A refresh calls loadAlbums, not searchAlbums, so it does not pass the current search
        // text.
        swipeRefreshAlbums.setOnRefreshListener(() -> presenter.loadAlbums());
        setUpSearch();
    }


    private void setUpSearch() {
        ViewUtils.setKeyboardVisible(getActivity(), false);
        // SRC_IN tints the field's background drawable solid white while keeping its shape.
        actvAlbumSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvAlbumSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these five keyboard actions runs the search. Returning false lets the text
            // view still do its default handling of the action, and the delayed requestFocus then
            // takes focus back after that handling has run.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND) {

                search(actvAlbumSearch.getText().toString());
                UtilsLib.showOrHideKeyboard(requireActivity(), false);
                new Handler().postDelayed(() -> actvAlbumSearch.requestFocus(), 200);
            }
            return false;
        });
    }

    private void search(String q) {
        presenter.searchAlbums(q);
    }

    /**
     * An empty list hides the sort button, shows the no-data image, text and ad container, and
     * refreshes the ad; a non-empty list reverses all four views.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            btnSortList.setVisibility(View.GONE);
            tvAlbumNoAlbum.setVisibility(View.VISIBLE);
            ivAlbumNoAlbum.setVisibility(View.VISIBLE);
            llAdsContainerEmptyAlbum.setVisibility(View.VISIBLE);
            refreshAds();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvAlbumNoAlbum.setVisibility(View.GONE);
            ivAlbumNoAlbum.setVisibility(View.GONE);
            llAdsContainerEmptyAlbum.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshAds() {
        super.refreshAds();

        try {
            // Ads are only placed when they are enabled and this tab is the visible one. An open
            // details screen handles its own ads, and the list screen only shows an ad in its
            // empty state.
            if (AppConfig.adsEnabled && getUserVisibleHint()) {
                if (detailsFragment != null) {
                    detailsFragment.refreshAds();
                } else {
                    if (albums.isEmpty()) {
                        //Empty View
                        AdsLoader.addAdView(llAdsContainerEmptyAlbum, AdsHolder.emptyAdView);

                        // The no-data image is hidden while the ad view is showing, so the two do
                        // not sit in the empty state together.
                        if ((AdsHolder.emptyAdView != null) && (AdsHolder.emptyAdView.getVisibility() == View.VISIBLE)) {
                            ivAlbumNoAlbum.setVisibility(View.GONE);
                        } else {
                            ivAlbumNoAlbum.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is the same as calling showEmptyState(albums.isEmpty()).
     */
    private void updateEmptyState() {
        if (albums.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    @OnClick(R.id.btn_sort_list) void sortListAlbum() {
        sortMenu.showSortMenu(btnSortList, "ALBUM");
    }

    @Override
    public void showAlbums(List<Album> albumList) {
        // The spinner is only stopped when a pull-to-refresh started it.
        if (swipeRefreshAlbums.isRefreshing()) swipeRefreshAlbums.setRefreshing(false);
        albums.clear();
        if (albumList != null) albums.addAll(albumList);
        DebugLog.loge("mAlbumList: " + albums.size());
        adapter.notifyDataSetChanged();

        if (albums.isEmpty()) {
            // The count is written into the title only when no search is active, so a filtered
            // result cannot overwrite the total. For example, 12 albums with no query gives
            // "<title> (12)", while an empty search result leaves the title unchanged.
            if (TextUtils.isEmpty(searchQuery)) {
                tvAlbumSearchTitle.setText(R.string.title_search_album);
                actvAlbumSearch.setHint(R.string.title_search_album);
            }
            showEmptyState(true);
        } else {
            if (TextUtils.isEmpty(searchQuery)) {
                tvAlbumSearchTitle.setText(context.getString(R.string.title_search_album) + " (" + albums.size() + ")");
                actvAlbumSearch.setHint(context.getString(R.string.title_search_album) + " (" + albums.size() + ")");
            }

            // This path always has a non-empty list, so it ends in showEmptyState(false).
            updateEmptyState();
        }
    }

    @Override
    public void setGridLayout(boolean isGrid) {
        // The adapter is set again after the layout manager changes, and setGridMode runs before
        // the next layout pass, so the new holders are inflated with the matching item layout.
        rvAlbums.setLayoutManager(isGrid ? new GridLayoutManager(getContext(), 3) : new LinearLayoutManager(getContext()));
        rvAlbums.setItemAnimator(new DefaultItemAnimator());
        rvAlbums.setAdapter(adapter);
        adapter.setGridMode(isGrid);
    }

    @Override
    public void showAlbumDetails(Album album) {
        // A new details fragment is created for each tap, and the field keeps it for back handling
        // and ads.
        detailsFragment = AlbumDetailsFragment.newInstance(album);
        FragmentNavigator.addFragment(detailsFragment, true, "ALBUM_DETAILS", getChildFragmentManager(), R.id.fr_album_details);
    }

    @Override
    public void showAlbumMenu(View btn, Album album, int position) {
        // The menu is built on first use and reused afterwards.
        if (albumMenu == null) albumMenu = new AlbumOptionsMenu(context);
        albumMenu.showMenu(btn, album);
    }

    /**
     * A first press with text present clears the text, and onAlbumTextChanged then searches with
     * an empty query. A press with no text closes the search bar, shows the title again, makes the
     * search icon clickable and hides the keyboard.
     */
    @OnClick(2131296316) void onClearAlbumSearch() {

        if (actvAlbumSearch.getText() != null && !actvAlbumSearch.getText().toString().isEmpty())
            actvAlbumSearch.setText(null);
        else {
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            rlAlbumSearch.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(true);
            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title}) void onAlbumSearch() {
        // Opening the bar makes the search icon unclickable until onClearAlbumSearch re-enables
        // it.
        if (rlAlbumSearch.getVisibility() == View.GONE) {
            rlAlbumSearch.setVisibility(View.VISIBLE);
            actvAlbumSearch.requestFocus();
            ViewUtils.setKeyboardVisible(getActivity(), true);
            tvAlbumSearchTitle.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(false);
        } else {
            rlAlbumSearch.setVisibility(View.GONE);
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    /**
     * searchQuery is updated before the search runs, so showAlbums sees the current query even if
     * the presenter answers at once.
     */
    @OnTextChanged(R.id.actv_song_search_track) void onAlbumTextChanged(CharSequence text, int start, int before, int count) {
        searchQuery = text.toString();
        search(text.toString());
    }

    @Override
    public synchronized boolean onBackPressed() {
        // The details reference is dropped before the base class decides the result, so ads and
        // later back presses go back to acting on the album list.
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding and detaching together keep presenter callbacks from reaching views that have
        // been set to null.
        unbinder.unbind();
        presenter.detachView();
    }
}
