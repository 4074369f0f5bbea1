/*
 * Keeps the artists tab in step with the library and the sort preferences. Every path ends in
 * loadArtists, which reads the list for the current query and hands it to the attached view: a
 * first call from the tab, the sort listener, the media observer and searchArtists. attachView
 * must come first, since without a view a load returns at once. detachView unregisters both
 * sources before dropping the view.
 */
package com.galrovan.music.ui.artist.list;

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

/**
 * Reads the artists of the library for the artists tab, in the sort order of the preferences.
 * While a view is attached, a change of that order (the sort menu) shows the list again.
 */
public class ArtistPresenter {

    private Context context;
    private ArtistView view;
    private String query = "";
    /**
     * Null until the first load, so sort changes made before the list was ever shown trigger
     * nothing.
     */
    private String shownSortMode;
    private String shownSortOrder;

    /**
     * Held here because the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sortListener = (prefs, key) -> {
        // Compares against the order last shown, not the changed key. A change to any other
        // preference leaves both values equal and skips the reload.
        if (shownSortMode != null && (!shownSortMode.equals(CurrentSongReader.getArtistSortMode(this.context))
                || !shownSortOrder.equals(CurrentSongReader.getArtistSortOrder(this.context)))) {
            loadArtists();
        }
    };

    /**
     * Shows the list again when the media library or the excluded folders change.
     */
    private final ContentObserver libraryObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadArtists();
        }
    };

    public ArtistPresenter(Context context) {
        this.context = context;
        AppRepository.init(context);
    }

    public void attachView(ArtistView view) {
        this.view = view;
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(sortListener);
        // Passing true also reports changes below the audio table. The observer's handler runs
        // onChange on the main thread.
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, libraryObserver);
    }

    public void detachView() {
        context.getContentResolver().unregisterContentObserver(libraryObserver);
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(sortListener);
        view = null;
    }

    /**
     * Shows the artists, those of the search typed so far.
     */
    public void loadArtists() {
        if (view == null) return;
        shownSortMode = CurrentSongReader.getArtistSortMode(context);
        shownSortOrder = CurrentSongReader.getArtistSortOrder(context);
        DataManager dataManager = AppRepository.getInstance().getDataManager();
        // A search ignores the sort preferences; the recorded order is still stored for later
        // comparisons.
        view.showArtists(TextUtils.isEmpty(query)
                ? dataManager.getArtistList(shownSortMode, shownSortOrder)
                : dataManager.searchArtists(query));
    }

    /**
     * Shows the artists whose name contains the query; an empty query shows all.
     */
    public void searchArtists(String query) {
        // Null is stored as "", which shows the full list.
        this.query = query == null ? "" : query;
        loadArtists();
    }
}
