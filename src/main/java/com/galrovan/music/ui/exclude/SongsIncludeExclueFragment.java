/*
 * Shows the songs of one folder in a full-width dialog, with an empty-state image, text and
 * optional ad when the folder has none. newInstance packs the Folder into the arguments, and
 * onCreateView reads it back for the title. onViewCreated builds the adapter over the shared songs
 * list, and loadSongs then fills that list from the data manager using the user's sort mode and
 * order. setSongs replaces the list in place and toggles the empty views, while the
 * PlaybackListener callbacks only redraw the rows already shown.
 */
package com.galrovan.music.ui.exclude;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galrovan.music.AppConfig;
import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Folder;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.listeners.PlaybackListener;
import com.galrovan.music.ui.base.BaseActivity2;
import com.galrovan.music.ui.songs.SongAdapter;
import com.galrovan.music.ui.theme.Theme;
import com.galrovan.music.ui.theme.ThemeManager;
import com.galrovan.music.utils.AdsHolder;
import com.galrovan.music.utils.AdsLoader;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the songs of one folder. The list is redrawn on playback events from the point
 * it registers in onResume until it is removed in onPause.
 */
public class SongsIncludeExclueFragment extends DialogFragment implements PlaybackListener {
    @BindView(R.id.rv_songs)
    RecyclerView rvSongs;
    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.tv_title_dialog_song_in_folder)
    TextView tvTitleDialogSongInFolder;

    private Context context;
    private Theme appliedTheme;
    /**
     * Final and handed to SongAdapter by reference, so setSongs has to change this list in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter songAdapter;

    private Folder folder;
    private Unbinder unbinder;

    /**
     * Create the fragment through this method: onCreateView reads the "folder" argument and calls
     * getName on it, so a fragment built without it would fail there.
     */
    public static SongsIncludeExclueFragment newInstance(Folder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        SongsIncludeExclueFragment fragment = new SongsIncludeExclueFragment();
        // STYLE_NO_TITLE drops the dialog's own title bar; the layout shows its own title in
        // tvTitleDialogSongInFolder instead.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists only once the dialog is started, so the width is widened here to the
        // parent's width, while the height follows the content.
        if (dialog != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_include_exclude_detail_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        ivSongNoSong.setImageResource(R.drawable.ic_no_song);
        tvSongNoSong.setText(R.string.tab_song_no_song);

        // context must be set before applyThemeBackground and setupRecyclerView, because both use
        // it.
        context = getActivity();
        folder = getArguments().getParcelable("folder");
        // For a folder named Rock, the title is the s_dialog_song_detail_title string followed by
        // a space and 'Rock' in single quotes.
        tvTitleDialogSongInFolder.setText(getString(R.string.s_dialog_song_detail_title) + " '" + folder.getName() + "'");
        tvTitleDialogSongInFolder.setSelected(true);
        applyThemeBackground(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before loadSongs runs, because setSongs calls
        // songAdapter.notifyDataSetChanged.
        setupRecyclerView();
        loadSongs();
    }

    public void loadSongs() {
        setSongs(AppRepository.getInstance().getDataManager().getSongListInFolder(folder.getId(),
                CurrentSongReader.getSongSortMode(context), CurrentSongReader.getSongSortOrder(context)));
    }

    private void setupRecyclerView() {
        songAdapter = new SongAdapter(context, songs, null);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(songAdapter);
    }

    @Override
    public void onResume() {
        // Registration happens only when the host is a BaseActivity2. refreshAdapter redraws the
        // rows because playback may have changed while the fragment was paused.
        if (getActivity() instanceof BaseActivity2) {
            ((BaseActivity2) getActivity()).addPlaybackListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof BaseActivity2) {
            ((BaseActivity2) getActivity()).removePlaybackListener(this);
        }
    }

    /**
     * Acts only when ads are enabled, the list is empty and the fragment is visible. It then puts
     * the shared empty ad view into the container and hides the no-song image while that ad is
     * visible. Any exception is printed and ignored, which leaves the views as setEmptyViewVisible
     * set them.
     */
    public void updateEmptyState() {
        try {
            if (AppConfig.adsEnabled && songs.isEmpty() && getUserVisibleHint()) {
                AdsLoader.addAdView(llAdsContainerEmptySong, AdsHolder.emptyAdView);

                if (AdsHolder.emptyAdView != null && AdsHolder.emptyAdView.getVisibility() == View.VISIBLE)
                    ivSongNoSong.setVisibility(View.GONE);
                else
                    ivSongNoSong.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When the list is empty, it shows the text, image and ad container together, and
     * updateEmptyState may then swap the image for an ad; otherwise it hides all three.
     */
    private void setEmptyViewVisible(boolean empty) {
        if (empty) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            updateEmptyState();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);

        }
    }

    public void setSongs(List<Song> newSongs) {
        songs.clear();
        // A null result is treated as an empty folder, so the empty views appear and nothing is
        // added.
        if (newSongs != null)
            songs.addAll(newSongs);
        songAdapter.notifyDataSetChanged();
        setEmptyViewVisible(songs.isEmpty());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views through the generated binding; the playback listener has already
        // been removed in onPause.
        unbinder.unbind();
    }

    protected void applyThemeBackground(View contentView) {
        Theme selectedTheme = ThemeManager.getInstance().getCurrentTheme();
        // Redraws only when no theme has been applied yet or the current theme differs from it.
        // appliedTheme is recorded only when a view is given, so a call with a null view leaves
        // the next call free to apply the theme.
        if (appliedTheme == null || !selectedTheme.equals(appliedTheme))
            if (contentView != null) {
                appliedTheme = selectedTheme;
                contentView.setBackground(ViewUtils.createBackground(context,
                        selectedTheme.backgroundPrimary,
                        selectedTheme.backgroundSecondary));
            }
    }


    /**
     * Playback callbacks redraw the existing rows without reloading the folder's songs;
     * onMediaStopped and onMediaReset do nothing.
     */
    @Override
    public void onSongChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlaybackStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onMediaStopped() {

    }

    @Override
    public void onMediaReset() {

    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlaylistChanged() {
        refreshAdapter();
    }

    @Override
    public void onMetadataChanged() {
        refreshAdapter();
    }

    @Override
    public void onLibraryChanged() {
        refreshAdapter();
    }

    /**
     * songAdapter is null until setupRecyclerView runs, so a callback that arrives earlier is
     * ignored.
     */
    private void refreshAdapter() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
}
