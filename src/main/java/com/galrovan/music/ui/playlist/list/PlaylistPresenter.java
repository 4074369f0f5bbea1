/*
 * Builds the list for the playlists tab and hands it to an attached PlaylistView. attachView
 * registers for sort preference changes and EventBus events, and detachView undoes both and drops
 * the view. Every load reads the preferences, the database and the current query afresh.
 * searchPlaylist, createPlaylist, the sort listener and PLAYLIST_CHANGED all end in loadPlaylists,
 * the only path to the view, which does nothing while no view is attached.
 */
package com.galrovan.music.ui.playlist.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.DatabaseHelper;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.event.AppEvent;

import galrovan.team.music.player.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the playlists for the playlists tab: while smart playlists are visible the system ones
 * (history, most played, favourites) first, then the user's in the playlist sort order. While a
 * view is attached, a change of that order or of a playlist (AppEvent.PLAYLIST_CHANGED) shows the
 * list again.
 */
public class PlaylistPresenter {

    /**
     * The order in which the system playlists head the list when smart playlists are visible.
     */
    private static final long[] SYSTEM_IDS = {Playlist.ID_HISTORY, Playlist.ID_MOST_PLAYED, Playlist.ID_FAVORITES};

    private Context context;
    private PlaylistView view;
    /**
     * Never null, because searchPlaylist turns null into "". Every name contains the empty string,
     * so an empty query shows all playlists.
     */
    private String query = "";
    /**
     * The sort mode and order used by the last shown list. They are null until the first load,
     * which keeps the listener from loading before anything was shown.
     */
    private String shownSortMode;
    private String shownSortOrder;

    /**
     * Held here because the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sortListener = (prefs, key) -> {
        // Reloads only when the mode or order differs from the shown ones, so writes to other
        // preference keys cause no reload. Both shown values are set together, so one null check
        // covers both.
        if (shownSortMode != null && (!shownSortMode.equals(CurrentSongReader.getPlaylistSortMode(this.context))
                || !shownSortOrder.equals(CurrentSongReader.getPlaylistSortOrder(this.context)))) {
            loadPlaylists();
        }
    };

    public PlaylistPresenter(Context context) {
        this.context = context;
        // The other methods call AppRepository.getInstance(), which depends on this init having
        // run.
        AppRepository.init(context);
    }

    public void attachView(PlaylistView view) {
        this.view = view;
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(sortListener);
        EventBus.getDefault().register(this);
    }

    public void detachView() {
        EventBus.getDefault().unregister(this);
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(sortListener);
        view = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        // Runs on the main thread, which the view needs; other events are ignored.
        if (event == AppEvent.PLAYLIST_CHANGED) loadPlaylists();
    }

    /**
     * The name of a system playlist (ids -1, -2, -3).
     */
    public static int getSystemPlaylistName(long playlistId) {
        if (playlistId == Playlist.ID_HISTORY) return R.string.playlist_history;
        if (playlistId == Playlist.ID_MOST_PLAYED) return R.string.playlist_most_played;
        // Any id other than history and most played gets the favourites name, not only the
        // favourites id.
        return R.string.playlist_favorites;
    }

    /**
     * Shows the playlists, those whose name contains the search typed so far.
     */
    public void loadPlaylists() {
        if (view == null) return;
        // Stored before reading, so the sort listener compares against what this load used.
        shownSortMode = CurrentSongReader.getPlaylistSortMode(context);
        shownSortOrder = CurrentSongReader.getPlaylistSortOrder(context);
        DatabaseHelper db = AppRepository.getInstance().getDatabaseHelper();
        List<Playlist> all = new ArrayList<>();
        if (CurrentSongReader.isSmartPlaylistVisible(context)) {
            for (long id : SYSTEM_IDS) {
                // System playlists are built here with their localised name and the songs read
                // now. They come before the user's playlists and are filtered by the same query.
                all.add(new Playlist(id, context.getString(getSystemPlaylistName(id)), false, 0, 0,
                        db.getSongListInPlaylist(id)));
            }
        }
        all.addAll(db.getPlaylists());
        // Both sides are lower-cased in the default locale, so a search for "ROAD" matches "Road".
        // Trimming means a query of spaces shows everything.
        String q = query.trim().toLowerCase(Locale.getDefault());
        List<Playlist> shown = new ArrayList<>();
        for (Playlist p : all) {
            if (p.getPlaylistName().toLowerCase(Locale.getDefault()).contains(q)) shown.add(p);
        }
        view.showPlaylists(shown);
    }

    /**
     * Shows the playlists whose name contains the query; an empty query shows all.
     */
    public void searchPlaylist(String query) {
        this.query = query == null ? "" : query;
        loadPlaylists();
    }

    /**
     * Whether a user playlist has this name already.
     */
    public boolean isPlaylistExisted(String name) {
        return AppRepository.getInstance().getDatabaseHelper().isPlaylistExisted(name);
    }

    /**
     * Creates a user playlist and shows the list with it.
     */
    public void createPlaylist(String name) {
        AppRepository.getInstance().getDatabaseHelper().createPlaylist(name);
        loadPlaylists();
    }
}
