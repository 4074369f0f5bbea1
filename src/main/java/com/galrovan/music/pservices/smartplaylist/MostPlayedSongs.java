/*
 * Fetches the most played songs from the database helper reached through
 * AppRepository.init(context); the list is returned directly from that call.
 */
package com.galrovan.music.pservices.smartplaylist;

import android.content.Context;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Song;

import java.util.List;

/**
 * The system playlist "most played" (id -2): the played songs, the most played first.
 */
public class MostPlayedSongs {
    public static List<Song> getMostPlayedSongs(Context context) {
        return AppRepository.init(context).getDatabaseHelper().getMostPlayedSongs();
    }
}
