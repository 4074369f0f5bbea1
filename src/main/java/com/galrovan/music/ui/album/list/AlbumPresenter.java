/*
 * Keeps the albums tab in step with the library and the preferences. loadAlbums reads the list for
 * the current query and sort order and hands it to the attached view, and both the preference
 * listener and the media observer end in that same call. attachView must come before loadAlbums,
 * because with no view every load returns at once. detachView stops both sources, so nothing
 * reaches a released view. The sort mode and order recorded at each load are what the listener
 * compares against, so only a real change of order reloads.
 */
package com.galrovan.music.ui.album.list;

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
 * Reads the albums of the library for the albums tab, in the sort order of the preferences.
 * While a view is attached, a change of that order shows the list again and a change of the grid
 * preference switches the view's layout.
 */
public class AlbumPresenter {

    private Context context;
    private AlbumView view;
    private String query = "";
    /**
     * Null until the first load, and while null the listener ignores every sort change. loadAlbums
     * sets this and shownSortOrder together.
     */
    private String shownSortMode;
    private String shownSortOrder;
    /**
     * Read by attachView without calling setGridLayout, so only changes made after attach reach
     * the view.
     */
    private boolean gridMode;

    /**
     * Held here because the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (prefs, key) -> {
        // Every key change checks the grid first, so a key that alters neither value does nothing.
        if (view == null) return;
        boolean grid = CurrentSongReader.isAlbumGridMode(this.context);
        if (grid != gridMode) {
            gridMode = grid;
            view.setGridLayout(grid);
        }
        // Example: with mode M and order A shown, choosing order D makes the second test true and
        // reloads; changing an unrelated key leaves both equal and skips the load.
        if (shownSortMode != null && (!shownSortMode.equals(CurrentSongReader.getAlbumSortMode(this.context))
                || !shownSortOrder.equals(CurrentSongReader.getAlbumSortOrder(this.context)))) {
            loadAlbums();
        }
    };

    /**
     * Shows the list again when the media library or the excluded folders change.
     */
    private final ContentObserver libraryObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadAlbums();
        }
    };

    public AlbumPresenter(Context context) {
        this.context = context;
        AppRepository.init(context);
    }

    public void attachView(AlbumView view) {
        this.view = view;
        gridMode = CurrentSongReader.isAlbumGridMode(context);
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(prefsListener);
        // Passing true also reports changes to URIs below the audio table.
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, libraryObserver);
    }

    public void detachView() {
        context.getContentResolver().unregisterContentObserver(libraryObserver);
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(prefsListener);
        view = null;
    }

    /**
     * Shows the albums, those of the search typed so far.
     */
    public void loadAlbums() {
        if (view == null) return;
        shownSortMode = CurrentSongReader.getAlbumSortMode(context);
        shownSortOrder = CurrentSongReader.getAlbumSortOrder(context);
        DataManager dataManager = AppRepository.getInstance().getDataManager();
        // A search passes only the query, so the recorded sort order does not apply to its
        // results.
        view.showAlbums(TextUtils.isEmpty(query)
                ? dataManager.getAlbumList(shownSortMode, shownSortOrder)
                : dataManager.searchAlbums(query));
    }

    /**
     * Shows the albums whose name or artist contains the query; an empty query shows all.
     */
    public void searchAlbums(String query) {
        // Null becomes "", so TextUtils.isEmpty picks the full sorted list.
        this.query = query == null ? "" : query;
        loadAlbums();
    }
}
