/*
 * Fetches the favourite songs from the database helper reached through
 * AppRepository.init(context); the list is returned directly from that call.
 */
package com.galrovan.music.pservices.smartplaylist;

import android.content.Context;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Song;

import java.util.List;

/**
 * The system playlist "favourites" (id -3): the songs marked favourite, the latest first.
 */
public class FavoriteSongs {
    public static List<Song> getFavoriteSongs(Context context) {
        return AppRepository.init(context).getDatabaseHelper().getFavoriteSongs();
    }
}
