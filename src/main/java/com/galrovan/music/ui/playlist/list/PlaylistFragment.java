/*
 * Shows the playlist list screen and acts as the view for PlaylistPresenter: the presenter is
 * attached in onCreate, setupViews builds the adapter around this fragment's own playlists list
 * and asks for a load, and showPlaylists refills that same list and refreshes the RecyclerView.
 * Each change in the search box goes to the presenter, the floating menu taken from MainActivity
 * creates playlists or toggles smart playlists, and tapping a row opens the details fragment in a
 * child container. Ads go to the details fragment while it is attached, otherwise to the
 * empty-state container.
 */
package com.galrovan.music.ui.playlist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.galrovan.music.AppConfig;
import com.galrovan.music.popup.AlbumOptionsMenu;
import com.galrovan.music.popup.SortHelper;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.ui.base.BaseFragment;
import com.galrovan.music.ui.main.MainActivity;
import com.galrovan.music.ui.playlist.details.PlaylistDetailsFragment;
import com.galrovan.music.utils.AdsHolder;
import com.galrovan.music.utils.AdsLoader;
import com.galrovan.music.utils.FragmentNavigator;
import com.galrovan.music.utils.ViewUtils;
import com.utility.UtilsLib;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistView {
    // views
    @BindView(R.id.rv_playlist) RecyclerView rvPlaylist;
    @BindView(R.id.swipe_refresh_playlist) SwipeRefreshLayout swipeRefreshPlaylist;
    @BindView(R.id.iv_no_data) ImageView ivPlaylistNoPlaylist;
    @BindView(R.id.tv_no_data) TextView tvPlaylistNoPlaylist;
    @BindView(R.id.ll_ads_container_empty) LinearLayout llAdsContainerEmptyPlaylist;
    @BindView(R.id.box_search) View boxPlayListSearch;
    @BindView(R.id.txt_search_title) TextView tvPlayListSearchTitle;
    @BindView(R.id.rl_song_search) RelativeLayout rlPlayListSearch;
    @BindView(R.id.ib_song_search) ImageView ibPlayListSearch;
    @BindView(R.id.actv_song_search_track) AutoCompleteTextView actvPlayListSearch;
    @BindView(R.id.btn_sort_list) View btnSortList;
    /**
     * Taken from MainActivity in onCreateView and left null under any other host, which is why
     * every use checks it.
     */
    private FloatingActionMenu fabMenu;

    private Unbinder unbinder;
    private View rootView;
    private Context context;
    private PlaylistPresenter presenter;
    private PlaylistAdapter adapter;
    /**
     * The same instance is given to the adapter, so showPlaylists changes it in place; replacing
     * the reference would leave the adapter on the old list.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private MaterialDialog addPlaylistDialog;
    private AlbumOptionsMenu popupMenu;
    private PlaylistDetailsFragment detailsFragment;
    /**
     * Last text typed in the search box; while it is non-empty, showPlaylists does not rewrite the
     * title and hint with a count.
     */
    private String searchQuery = "";
    private SortHelper sortMenu;

    public static PlaylistFragment newInstance() {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        // The presenter is attached here, before any view exists, and detached in onDestroyView;
        // loading only starts from setupViews.
        presenter = new PlaylistPresenter(context);
        presenter.attachView(this);

        sortMenu = new SortHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        ivPlaylistNoPlaylist.setImageResource(R.drawable.ic_no_playlist);
        tvPlaylistNoPlaylist.setText(R.string.tab_playlist_no_playlist);

        // isAdded guards requireActivity, which throws when the fragment has no host.
        if (isAdded() && requireActivity() instanceof MainActivity) {
            fabMenu = ((MainActivity) requireActivity()).fabCreatePlaylist;
            fabMenu.findViewById(R.id.fab_add_playlist).setOnClickListener(v -> {
                showAddPlaylistDialog();
                fabMenu.close(true);
            });
            // The icon shows the action a tap will take: hide while smart playlists are visible,
            // show while they are hidden.
            if (CurrentSongReader.isSmartPlaylistVisible(context))
                ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
            else
                ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
            fabMenu.findViewById(R.id.fab_smart_playlist).setOnClickListener(v -> {
                // Flips the stored setting, swaps the icon to match, then reloads the playlists
                // through the presenter.
                if (CurrentSongReader.isSmartPlaylistVisible(context)) {
                    CurrentSongReader.hideSmartPlaylist(context);
                    ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
                } else {
                    CurrentSongReader.showSmartPlaylist(context);
                    ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
                }
                presenter.loadPlaylists();
                fabMenu.close(true);
            });
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The menu is hidden whenever the tab is not visible, and shown again only if no details
        // fragment sits in the details container.
        if (fabMenu != null) {
            if (!isVisibleToUser) fabMenu.setVisibility(View.GONE);
            else if (getChildFragmentManager().findFragmentById(R.id.fr_playlist_details) == null)
                fabMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        tvPlayListSearchTitle.setText(R.string.title_search_playlist);
        actvPlayListSearch.setHint(R.string.title_search_playlist);

        // The fragment itself is the item listener, so row and menu taps come back to
        // showPlaylistDetails and showPlaylistMenu.
        adapter = new PlaylistAdapter(context, playlists, this);
        rvPlaylist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvPlaylist.setAdapter(adapter);

        // Pull to refresh just reloads; showPlaylists stops the spinner when the result arrives.
        swipeRefreshPlaylist.setOnRefreshListener(() -> {
            presenter.loadPlaylists();
        });
        // show playlist list
        presenter.loadPlaylists();
        setupSearch();
    }

    private void setupSearch() {
        ViewUtils.setKeyboardVisible(getActivity(), false);
        actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        // Any of five editor actions runs a search with the current text and hides the keyboard,
        // and focus is requested again after 200 ms. Returning false lets the editor still handle
        // the action itself.
        actvPlayListSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND) {
                search(actvPlayListSearch.getText().toString());
                UtilsLib.showOrHideKeyboard(requireActivity(), false);
                new Handler().postDelayed(() -> actvPlayListSearch.requestFocus(), 200);
            }
            return false;
        });
    }


    private void search(String text) {
        presenter.searchPlaylist(text);
    }

    /**
     * The empty state hides the sort button, shows the no-data image, text and ad container, and
     * refreshes ads; a non-empty list reverses each of these.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            btnSortList.setVisibility(View.GONE);
            tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);
            refreshAds();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvPlaylistNoPlaylist.setVisibility(View.GONE);
            ivPlaylistNoPlaylist.setVisibility(View.GONE);
            llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        // Any exception while placing ads is printed and swallowed, so it does not reach the
        // caller.
        try {
            if (AppConfig.adsEnabled) {
                if (getUserVisibleHint()) {
                    // An attached details fragment takes priority; the empty-list ad is placed
                    // only when there is no such fragment and the list is empty.
                    if (detailsFragment != null && detailsFragment.isAdded())
                        detailsFragment.refreshAds();
                    else if (playlists.isEmpty() && llAdsContainerEmptyPlaylist != null) {
                        AdsLoader.addAdView(llAdsContainerEmptyPlaylist, AdsHolder.emptyAdView);
                        try {
                            // The no-data image gives way to the ad: hidden while the shared empty
                            // ad view is visible, shown otherwise.
                            if (AdsHolder.emptyAdView != null && AdsHolder.emptyAdView.getVisibility() == View.VISIBLE) {
                                ivPlaylistNoPlaylist.setVisibility(View.GONE);
                            } else ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // Ends the pull-to-refresh spinner if this result answers a refresh.
        if (swipeRefreshPlaylist.isRefreshing()) swipeRefreshPlaylist.setRefreshing(false);

        // Clears and refills the shared list; a null result leaves it empty.
        this.playlists.clear();
        if (playlists != null)
            this.playlists.addAll(playlists);
        updateAdapter(rvPlaylist, adapter);

        // Without a query the title and hint carry the count, so 5 playlists give the title
        // followed by (5); an empty list resets both to the bare title.
        if (this.playlists.isEmpty()) {
            tvPlayListSearchTitle.setText(R.string.title_search_playlist);
            actvPlayListSearch.setHint(R.string.title_search_playlist);
            updateEmptyState(true);
        } else {
            updateEmptyState(false);
            if (TextUtils.isEmpty(searchQuery)) {
                tvPlayListSearchTitle.setText(context.getString(R.string.title_search_playlist) + " (" + this.playlists.size() + ")");
                actvPlayListSearch.setHint(context.getString(R.string.title_search_playlist) + " (" + this.playlists.size() + ")");
            }
        }
    }

    @Override
    public void showPlaylistDetails(Playlist playlist) {
        // Details are opened by playlist id and kept in detailsFragment so refreshAds and
        // onBackPressed can reach it; the menu is hidden while they cover the list.
        detailsFragment = PlaylistDetailsFragment.newInstance(playlist.getId());
        if (fabMenu != null) fabMenu.setVisibility(View.GONE);
        FragmentNavigator.addFragment(detailsFragment, true, "PLAYLIST_DETAILS", getChildFragmentManager(), R.id.fr_playlist_details);
    }

    @Override
    public void showPlaylistMenu(View view, Playlist playlist, int position) {
        // One popup is created lazily and reused for every row.
        if (popupMenu == null)
            popupMenu = new AlbumOptionsMenu(context);
        popupMenu.showMenu(view, playlist);
    }

    @OnClick(R.id.btn_sort_list)
    void sortListPlayList() {
        sortMenu.showSortMenu(btnSortList, "PLAYLIST");
    }

    void showAddPlaylistDialog() {
        // A second tap on the add button while the dialog is open does nothing.
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) {
            return;
        }
        // autoDismiss is off so a rejected name keeps the dialog open, the input callback does
        // nothing because the name is read in onPositive, and the dialog cannot be cancelled with
        // back or outside taps.
        addPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.add_new_playlist_hint), "",
                        (dialog, input) -> {
                        })
                .negativeText(R.string.msg_cancel)
                .onNegative((dialog, which) -> {
                    UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                    dialog.dismiss();
                }).positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> {
                    // The name is trimmed before checking, so "  Rock " becomes "Rock" and a blank
                    // entry counts as empty; only a non-empty name the presenter does not already
                    // report as existing is created.
                    String name = dialog.getInputEditText().getText().toString().trim();
                    if (name.isEmpty()) {
                        ViewUtils.showToast(context, R.string.msg_playlist_name_empty);
                        return;
                    }
                    if (presenter.isPlaylistExisted(name)) {
                        ViewUtils.showToast(context, R.string.msg_playlist_name_exist);
                        return;
                    }
                    presenter.createPlaylist(name);
                    dialog.dismiss();
                }).build();
        // Keeps the keyboard from switching to full-screen extract mode, as in landscape.
        addPlaylistDialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addPlaylistDialog.show();
    }

    //---------------------------------------------------------------------+
    // Search functions                                                    |
    //---------------------------------------------------------------------+

    @OnClick(R.id.ib_search_close)
    void onClearPlayListSearch() {
        // The close button works in two steps: with text present it only clears it, which fires
        // onPlayListTextChanged and searches with an empty query; with no text it closes the
        // search box and hides the keyboard.
        if (actvPlayListSearch.getText() != null && !actvPlayListSearch.getText().toString().isEmpty()) {
            actvPlayListSearch.setText(null);
        } else {
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            rlPlayListSearch.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(true);

            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onPlayListSearch() {
        // Toggles the search box; opening it focuses the field, shows the keyboard, hides the
        // title and makes the search icon unclickable.
        if (rlPlayListSearch.getVisibility() == View.GONE) {
            rlPlayListSearch.setVisibility(View.VISIBLE);
            actvPlayListSearch.requestFocus();

            ViewUtils.setKeyboardVisible(getActivity(), true);

            tvPlayListSearchTitle.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(false);
        } else {
            rlPlayListSearch.setVisibility(View.GONE);
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onPlayListTextChanged(CharSequence text, int start, int before, int count) {
        // Each change, including clearing, stores the query and searches at once, so the list
        // follows every keystroke.
        searchQuery = text.toString();
        search(text.toString());
    }

    @Override
    public synchronized boolean onBackPressed() {
        // Dropping the reference stops refreshAds from routing ads to a closed details fragment.
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields; the presenter is detached here although it was
        // attached in onCreate.
        unbinder.unbind();
        presenter.detachView();
    }
}
