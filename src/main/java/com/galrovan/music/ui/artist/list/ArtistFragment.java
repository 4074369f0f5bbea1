/*
 * Shows artists in a searchable, refreshable list and opens a details fragment for a tapped
 * artist. An ArtistPresenter loads or filters artists and returns them through showArtists(). That
 * method refills the list shared with ArtistAdapter, writes the count into the title and hint, and
 * toggles the empty-state views and the ad container. Views are bound in onCreateView, set up in
 * onViewCreated and released in onDestroyView. Search typing, editor actions and swipe-to-refresh
 * all end in presenter calls, while the sort button and the per-artist menu go to SortHelper and
 * AlbumOptionsMenu.
 */
package com.galrovan.music.ui.artist.list;

import android.content.Context;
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
import com.galrovan.music.popup.AlbumOptionsMenu;
import com.galrovan.music.popup.SortHelper;
import com.galrovan.music.data.models.Artist;
import com.galrovan.music.ui.artist.details.ArtistDetailsFragment;
import com.galrovan.music.ui.base.BaseFragment;
import com.galrovan.music.utils.AdsHolder;
import com.galrovan.music.utils.AdsLoader;
import com.galrovan.music.utils.FragmentNavigator;
import com.galrovan.music.utils.ViewUtils;
import com.utility.UtilsLib;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends BaseFragment implements ArtistView {

    @BindView(R.id.ib_song_search)
    ImageView ibArtistSearch;

    @BindView(R.id.txt_search_title)
    TextView tvArtistSearchTitle;

    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvArtistSearch;

    @BindView(R.id.rv_artists)
    RecyclerView rvArtists;

    @BindView(R.id.swipe_refresh_artists)
    SwipeRefreshLayout swipeRefreshArtists;

    @BindView(R.id.iv_no_data)
    ImageView ivArtistNoArtist;

    @BindView(R.id.tv_no_data)
    TextView tvArtistNoArtist;

    @BindView(R.id.btn_sort_list)
    View btnSortList;

    @BindView(R.id.rl_song_search)
    RelativeLayout rlArtistSearch;

    @BindView(R.id.box_search)
    View boxArtistSearch;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyArtist;

    private Unbinder unbinder;

    private Context context;

    private ArtistPresenter presenter;

    /**
     * This same instance is handed to ArtistAdapter. showArtists() clears and refills it instead
     * of replacing it, so the adapter keeps seeing current data.
     */
    private List<Artist> artists = new ArrayList<>();

    private ArtistAdapter adapter;

    /**
     * Set by openDetails() and cleared by onBackPressed(). refreshAds() forwards to it while it is
     * added.
     */
    private ArtistDetailsFragment detailsFragment;

    /**
     * Updated only by onArtistsTextChanged. While it is empty, showArtists() writes the total
     * count into the title and hint.
     */
    private String searchQuery = "";

    /**
     * Created lazily on the first showArtistMenu() and reused for later taps.
     */
    private AlbumOptionsMenu menu;

    private SortHelper sortHelper;

    /**
     * Supplies an empty arguments Bundle. The artists come from the presenter, not from arguments.
     */
    public static ArtistFragment newInstance() {
        Bundle b = new Bundle();
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(b);
        return fragment;
    }

    // >>>>> Lifecycle start
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter is attached here and detached in onDestroyView() together with the view unbind, so
        // results only reach this view between those two points.
        presenter = new ArtistPresenter(context);
        presenter.attachView(this);

        sortHelper = new SortHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artists, container, false);
        // The Unbinder is kept because onDestroyView() needs it to release the bound views.
        unbinder = ButterKnife.bind(this, v);

        // if no data found views
        ivArtistNoArtist.setImageResource(R.drawable.ic_no_artist);
        tvArtistNoArtist.setText(R.string.tab_artist_no_artist);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * The adapter must exist before the first loadArtists(), because showArtists() calls
     * notifyDataSetChanged on it.
     */
    private void setupViews() {
        // set searchbar 'Search Artist' hint
        tvArtistSearchTitle.setText(R.string.title_search_artists);
        actvArtistSearch.setHint(R.string.title_search_artists);

        // setup List
        adapter = new ArtistAdapter(context, artists, this);
        rvArtists.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvArtists.setAdapter(adapter);

        presenter.loadArtists();

        //setup refresh listener which triggers new data loading
        swipeRefreshArtists.setOnRefreshListener(() -> {
            presenter.loadArtists();
        });

        setupSearch();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    private void setupSearch() {
        ViewUtils.setKeyboardVisible(getActivity(), false);
        actvArtistSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        // Any of the five listed IME actions runs a search on the current text and hides the
        // keyboard. Returning false still lets the default action handling run.
        actvArtistSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                search(actvArtistSearch.getText().toString());
                UtilsLib.showOrHideKeyboard(requireActivity(), false);
                // Focus is requested again 200 ms after the keyboard is hidden, keeping the cursor
                // in the search field.
                new Handler().postDelayed(() -> {
                    actvArtistSearch.requestFocus();
                }, 200);
            }
            return false;
        });
    }
    // <<<<< Lifecycle end

    @Override
    public synchronized boolean onBackPressed() {
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }
        return super.onBackPressed();
    }

    private void search(String query) {
        presenter.searchArtists(query);
    }

    /**
     * When empty, hides the sort button, shows the no-data image, text and ad container, and then
     * refreshes ads into that container. When not empty, it reverses those four visibilities.
     */
    private void setEmptyState(boolean empty) {
        if (empty) {
            btnSortList.setVisibility(View.GONE);
            tvArtistNoArtist.setVisibility(View.VISIBLE);
            ivArtistNoArtist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyArtist.setVisibility(View.VISIBLE);
            refreshAds();
        }
        else {
            btnSortList.setVisibility(View.VISIBLE);
            tvArtistNoArtist.setVisibility(View.GONE);
            ivArtistNoArtist.setVisibility(View.GONE);
            llAdsContainerEmptyArtist.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the empty-state branch from the shared list's contents rather than from a parameter.
     */
    private void updateEmptyState() {
        if (artists.isEmpty()) {
            setEmptyState(true);
        }
        else {
            setEmptyState(false);
        }
    }

    @Override
    public void refreshAds() {
        super.refreshAds();
        try {
            // Ads refresh only when AppConfig.adsEnabled and getUserVisibleHint() both hold. While details are open
            // they get the refresh instead. Any exception is printed and swallowed, so ad failures
            // never reach the caller.
            if (AppConfig.adsEnabled && getUserVisibleHint()) {
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    detailsFragment.refreshAds();
                }
                else if (artists.isEmpty()) {
                    // The shared empty-state ad view goes into the container. When that ad is
                    // visible the no-data image is hidden; otherwise the image is shown.
                    AdsLoader.addAdView(llAdsContainerEmptyArtist, AdsHolder.emptyAdView);

                    if (AdsHolder.emptyAdView != null && AdsHolder.emptyAdView.getVisibility() == View.VISIBLE) {
                        ivArtistNoArtist.setVisibility(View.GONE);
                    }
                    else {
                        ivArtistNoArtist.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showArtists(List<Artist> artists) {
        // The spinner is stopped first, so a refresh-triggered load ends it even when the result
        // is empty.
        if (swipeRefreshArtists.isRefreshing()) {
            swipeRefreshArtists.setRefreshing(false);
        }
        this.artists.clear();
        // A null result is treated as an empty list.
        if (artists != null) {
            this.artists.addAll(artists);
        }
        adapter.notifyDataSetChanged();

        if (this.artists.isEmpty()) {
            // The count is written only when no search text is set, so during a search the title
            // and hint keep their earlier text; for example, 12 artists give "<title> (12)".
            if (TextUtils.isEmpty(searchQuery)) {
                tvArtistSearchTitle.setText(R.string.title_search_artists);
                actvArtistSearch.setHint(R.string.title_search_artists);
            }

            setEmptyState(true);
        }
        else {
            if (TextUtils.isEmpty(searchQuery)) {
                tvArtistSearchTitle.setText(context.getString(R.string.title_search_artists) + " (" + this.artists.size() + ")");
                actvArtistSearch.setHint(context.getString(R.string.title_search_artists) + " (" + this.artists.size() + ")");
            }
            // this.artists is non-empty on this branch, so this call always ends in
            // setEmptyState(false).
            updateEmptyState();
        }
    }

    @OnClick(R.id.btn_sort_list)
    void sortListArtist() {
        // Passes the sort button as the menu anchor and "ARTIST" as the list kind for SortHelper.
        sortHelper.showSortMenu(btnSortList, "ARTIST");
    }

    @Override
    public void openDetails(Artist artist) {
        // Each open creates a new details fragment and replaces the stored reference. The fragment
        // is added to fr_artist_details in the child fragment manager under the ARTIST_DETAILS
        // tag.
        detailsFragment = ArtistDetailsFragment.newInstance(artist);
        FragmentNavigator.addFragment(detailsFragment, true, "ARTIST_DETAILS", getChildFragmentManager(), R.id.fr_artist_details);
    }

    @Override
    public void showArtistMenu(View view, Artist artist, int position) {
        if (menu == null) {
            menu = new AlbumOptionsMenu(context);
        }
        menu.showMenu(view, artist);
    }

    @OnClick(R.id.btn_clear_search_text)
    void onClearArtistSearch() {
        // If the field has text, the tap clears it, which fires onArtistsTextChanged with empty
        // text. If the field is already empty, the tap closes the search bar, re-enables the
        // search icon and hides the keyboard.
        if (actvArtistSearch.getText() != null && !actvArtistSearch.getText().toString().isEmpty()) {
            actvArtistSearch.setText(null);
        }
        else {
            tvArtistSearchTitle.setVisibility(View.VISIBLE);
            rlArtistSearch.setVisibility(View.GONE);
            ibArtistSearch.setClickable(true);
            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onArtistsSearch() {
        // search option
        if (rlArtistSearch.getVisibility() == View.GONE) {
            rlArtistSearch.setVisibility(View.VISIBLE);
            actvArtistSearch.requestFocus();
            ViewUtils.setKeyboardVisible(getActivity(), true);
            tvArtistSearchTitle.setVisibility(View.GONE);
            ibArtistSearch.setClickable(false);
        }
        else {
            rlArtistSearch.setVisibility(View.GONE);
            tvArtistSearchTitle.setVisibility(View.VISIBLE);
            ViewUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onArtistsTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change stores the query and searches at once, with no delay between
        // keystrokes.
        searchQuery = s.toString();
        search(s.toString());
    }
}
