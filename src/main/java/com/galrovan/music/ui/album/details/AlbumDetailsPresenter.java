/*
 * Sits between the album details view and the data layer. attachView registers a preference
 * listener, and loadSongs fetches and shows the album's songs while recording the sort mode and
 * order it used. The listener reloads whenever either setting no longer matches what is shown.
 * detachView unregisters the listener and drops the view.
 */
package com.galrovan.music.ui.album.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Album;

/**
 * Reads the songs of one album, in the song sort order of the preferences. While a view is
 * attached, a change of that order shows the album's songs again.
 */
public class AlbumDetailsPresenter {

    private Context context;
    private AlbumDetailsView view;
    private Album album;
    private String shownSortMode;
    private String shownSortOrder;

    /**
     * Held here because the preferences keep their listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sortListener = (prefs, key) -> {
        // shownSortMode stays null until a load with a view has happened, so preference changes
        // before that are ignored; changes to other keys reload nothing while both sort values
        // still match.
        if (shownSortMode != null && (!shownSortMode.equals(CurrentSongReader.getSongSortMode(this.context))
                || !shownSortOrder.equals(CurrentSongReader.getSongSortOrder(this.context)))) {
            loadSongs(album);
        }
    };

    public AlbumDetailsPresenter(Context context) {
        this.context = context;
        AppRepository.init(context);
    }

    public void attachView(AlbumDetailsView view) {
        this.view = view;
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(sortListener);
    }

    public void detachView() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(sortListener);
        view = null;
    }

    public void loadSongs(Album album) {
        this.album = album;
        // Without a view the album is remembered but nothing is read, so attachView must come
        // before loadSongs for anything to show.
        if (view == null) return;
        shownSortMode = CurrentSongReader.getSongSortMode(context);
        shownSortOrder = CurrentSongReader.getSongSortOrder(context);
        view.showSongs(AppRepository.getInstance().getDataManager()
                .getSongListInAlbum(album.getId(), shownSortMode, shownSortOrder));
    }
}
