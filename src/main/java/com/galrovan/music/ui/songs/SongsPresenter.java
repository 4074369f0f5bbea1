/*
 * Builds the song list for the songs tab and hands it to an attached SongsView. attachView
 * registers a sort preference listener and a media library observer, and detachView unregisters
 * both and drops the view. loadSongs, reloadSongs, searchSongs, a sort change and a library change
 * all end in showSongs. showSongs reads the sort preferences and the current query afresh and does
 * nothing without a view.
 */
package com.galrovan.music.ui.songs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.DataManager;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.utility.DebugLog;

/**
 * Reads the songs of the library for the songs tab, all of them or those matching a search, in
 * the sort order of the preferences. While a view is attached, a change of that order (the sort
 * menu) shows the list again, re-sorted.
 */
public class SongsPresenter {

    private Context context;
    private SongsView view;
    /**
     * loadSongs resets this to "", while reloadSongs keeps it, so a library change keeps the
     * current search.
     */
    private String query = "";
    private String shownSortMode;
    private String shownSortOrder;

    /**
     * Held here because the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sortListener = (prefs, key) -> {
        // Reloads only when the mode or order differs from what the last list used. The shown
        // values are null until the first list, so nothing loads early.
        if (shownSortMode != null && (!shownSortMode.equals(CurrentSongReader.getSongSortMode(this.context))
                || !shownSortOrder.equals(CurrentSongReader.getSongSortOrder(this.context)))) {
            reloadSongs();
        }
    };

    public SongsPresenter(Context context) {
        this.context = context;
        AppRepository.init(context);
    }

    /**
     * Shows the list again when the media library changes, e.g. once a tag edit was rescanned.
     */
    private final ContentObserver libraryObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reloadSongs();
        }
    };

    public void attachView(SongsView view) {
        this.view = view;
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(sortListener);
        // With true the observer also hears changes to rows below the collection uri, such as one
        // rescanned song.
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, libraryObserver);
    }

    public void detachView() {
        context.getContentResolver().unregisterContentObserver(libraryObserver);
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(sortListener);
        view = null;
    }

    /**
     * Shows every song.
     */
    public void loadSongs() {
        query = "";
        showSongs();
    }

    /**
     * Shows the current list again, with the search typed so far.
     */
    public void reloadSongs() {
        showSongs();
    }

    /**
     * Shows the songs whose title, artist or album contains the query; an empty query shows all.
     */
    public void searchSongs(String query) {
        this.query = query == null ? "" : query;
        showSongs();
    }

    private void showSongs() {
        if (view == null) return;
        shownSortMode = CurrentSongReader.getSongSortMode(context);
        shownSortOrder = CurrentSongReader.getSongSortOrder(context);
        try {
            DataManager dataManager = AppRepository.getInstance().getDataManager();
            // An empty query returns the whole library in the stored order. A non-empty query goes
            // to searchSongs, which is not given the sort mode or order.
            view.showSongs(TextUtils.isEmpty(query)
                    ? dataManager.getSongList(shownSortMode, shownSortOrder)
                    : dataManager.searchSongs(query));
        } catch (RuntimeException e) {
            // The library could not be read (e.g. no storage permission): the list stays.
            DebugLog.loge(e);
            // The view is told to stop refreshing, so the spinner does not keep turning with no
            // list.
            view.hideRefreshing();
        }
    }
}
