/*
 * Builds Glide bitmap requests for a song's cover in two steps:
 * CoverRequest.from(...).checkIgnoreMediaStore(...).asBitmap().build(). By default it loads the
 * album-art URI that MediaStore serves for the song's albumId. With ignoreMediaStore set, a custom
 * StreamModelLoader reads the picture stored in the audio file's tags with jaudiotagger. Glide
 * then caches that picture under the file path and modification time.
 */
package com.galrovan.music.pservices.glide;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.galrovan.music.data.models.Song;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide requests for a song's cover.
 */
public class CoverLoader {

    /**
     * Where MediaStore keeps each album's art, by album id.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * First step: the song and where its cover is read from.
     */
    public static class CoverRequest {
        private final RequestManager requestManager;
        private final Song song;
        /**
         * false unless checkIgnoreMediaStore sets it, so MediaStore art is the default.
         */
        private boolean ignoreMediaStore;

        private CoverRequest(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public static CoverRequest from(RequestManager requestManager, Song song) {
            return new CoverRequest(requestManager, song);
        }

        /**
         * @param ignoreMediaStore true reads the art embedded in the song's file; false reads
         *                         MediaStore's art of the song's album.
         */
        public CoverRequest checkIgnoreMediaStore(boolean ignoreMediaStore) {
            this.ignoreMediaStore = ignoreMediaStore;
            return this;
        }

        public BitmapRequest asBitmap() {
            return new BitmapRequest(this);
        }
    }

    /**
     * Second step: the cover as a Bitmap.
     */
    public static class BitmapRequest {
        private final CoverRequest request;

        private BitmapRequest(CoverRequest request) {
            this.request = request;
        }

        public BitmapRequestBuilder<?, Bitmap> build() {
            if (request.ignoreMediaStore)
                return request.requestManager.using(new EmbeddedCoverLoader())
                        .load(request.song)
                        .asBitmap();
            // withAppendedId adds the album id as the last path segment, e.g. album 42 gives
            // .../albumart/42; song must not be null.
            return request.requestManager
                    .load(ContentUris.withAppendedId(ALBUM_ART_URI, request.song.albumId))
                    .asBitmap();
        }
    }

    /**
     * Reads the picture embedded in the song's file.
     */
    private static class EmbeddedCoverLoader implements StreamModelLoader<Song> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final Song song, int width, int height) {
            return new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // AudioFileIO.read parses the tags of the file at song.data; a file it cannot
                    // read throws, and Glide reports the load as failed.
                    Tag tag = AudioFileIO.read(new File(song.data)).getTag();
                    Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                    if (artwork == null || artwork.getBinaryData() == null)
                        throw new FileNotFoundException("No embedded cover in " + song.data);
                    // The picture is already fully in memory, which is why cleanup and cancel have
                    // nothing to release or stop.
                    return new ByteArrayInputStream(artwork.getBinaryData());
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    // Cache key: a file changed on disk gets a new dateModified and therefore a
                    // new key, so the old cached cover is not served for it.
                    return song.data + "@" + song.dateModified;
                }

                @Override
                public void cancel() {
                }
            };
        }
    }
}
