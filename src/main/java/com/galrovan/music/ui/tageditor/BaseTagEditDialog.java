/*
 * Base for dialogs that edit audio file tags with jaudiotagger. onCreateView inflates the
 * subclass's layout, wires the ok and cancel buttons, binds ButterKnife, then calls the subclass's
 * onViewCreated. The getters read fields from the first file's tag, which is loaded once and
 * cached. The subclass's save collects changes and calls writeTags or writeSongTags, which both go
 * to the static write. write edits every file on a new thread, then rescans the files and reports
 * to the SaveCallback on the main thread.
 */
package com.galrovan.music.ui.tageditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galrovan.music.data.models.ArtworkInfo;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.utils.storage.MediaStoreHelper;

import galrovan.team.music.player.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the tag editor dialogs: shows the subclass's layout bound with ButterKnife, reads the
 * current tags of the subclass's files (the first one's) and writes changed tags into them.
 */
public abstract class BaseTagEditDialog extends DialogFragment {

    /**
     * Told on the main thread once every file was written and rescanned, or one could not be.
     */
    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    private Unbinder unbinder;
    /**
     * The tag of the first path, read lazily by getTagValue and kept for the dialog's life, so
     * later getters do not read the file again.
     */
    private Tag tag;

    protected abstract int getLayoutId(Bundle savedInstanceState);

    /**
     * Runs once the layout is inflated and bound.
     */
    protected abstract void onViewCreated(Bundle savedInstanceState, View view);

    /**
     * The files whose tags the dialog shows and writes.
     */
    protected abstract List<String> getFilePaths();

    protected abstract void save();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(savedInstanceState), container, false);
        // The album dialog binds no buttons; a dialog that binds its own replaces these.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> save());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        unbinder = ButterKnife.bind(this, view);
        // Called after binding, so the subclass can already use its bound fields.
        onViewCreated(savedInstanceState, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    protected String getAlbumTitle() {
        return getTagValue(FieldKey.ALBUM);
    }

    /**
     * The album artist, or the artist when the file names none.
     */
    protected String getAlbumArtist() {
        String albumArtist = getTagValue(FieldKey.ALBUM_ARTIST);
        // An empty album artist, whether missing or unreadable, falls back to the artist field.
        return albumArtist.isEmpty() ? getTagValue(FieldKey.ARTIST) : albumArtist;
    }

    protected String getGenre() {
        return getTagValue(FieldKey.GENRE);
    }

    protected String getYear() {
        return getTagValue(FieldKey.YEAR);
    }

    protected String getLyrics() {
        return getTagValue(FieldKey.LYRICS);
    }

    /**
     * The first file's value of the field; "" when it has none or cannot be read.
     */
    private String getTagValue(FieldKey key) {
        try {
            if (tag == null) {
                // For a file with no tag, getTagOrCreateDefault gives an empty one whose fields
                // read as "". A read error or an empty path list lands in the catch.
                tag = AudioFileIO.read(new File(getFilePaths().get(0))).getTagOrCreateDefault();
            }
            return tag.getFirst(key);
        } catch (Exception e) {
            // tag stays null after a failure, so the next getter tries the file again.
            return "";
        }
    }

    protected void writeTags(Map<FieldKey, String> changes, ArtworkInfo artworkInfo, SaveCallback callback) {
        write(getContext(), getFilePaths(), changes, artworkInfo, callback);
    }

    protected void writeSongTags(Song song, Map<FieldKey, String> changes, ArtworkInfo artworkInfo, SaveCallback callback) {
        // Writes only this song's file, whatever getFilePaths returns.
        write(getContext(), Collections.singletonList(song.data), changes, artworkInfo, callback);
    }

    /**
     * Writes the changes into each file on a worker thread; an empty value removes the field and
     * MEDIA, which carries the song's path, is no tag to write. Then, on the main thread, the files
     * go to the media scanner and the callback is told.
     */
    public static void write(Context context, List<String> paths, Map<FieldKey, String> changes,
                             ArtworkInfo artworkInfo, SaveCallback callback) {
        // The application context outlives the dialog, which may be gone by the time the worker
        // finishes.
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            // One failed file marks the whole save as failed but does not stop the other files
            // from being written.
            boolean written = true;
            for (String path : paths) {
                try {
                    AudioFile audioFile = AudioFileIO.read(new File(path));
                    // The AndSetDefault variant attaches a newly created tag to the file, so
                    // commit writes it.
                    Tag fileTag = audioFile.getTagOrCreateAndSetDefault();
                    for (Map.Entry<FieldKey, String> change : changes.entrySet()) {
                        if (change.getKey() == FieldKey.MEDIA) continue;
                        // An empty string deletes the field, so clearing a box removes it from the
                        // file instead of writing "".
                        if (change.getValue().isEmpty()) fileTag.deleteField(change.getKey());
                        else fileTag.setField(change.getKey(), change.getValue());
                    }
                    // A null artworkInfo leaves the pictures untouched. A non-null one with no
                    // bitmap removes them, and one with a bitmap replaces them with it.
                    if (artworkInfo != null) {
                        fileTag.deleteArtworkField();
                        if (artworkInfo.artwork != null) fileTag.setField(createArtwork(artworkInfo.artwork));
                    }
                    audioFile.commit();
                } catch (Exception e) {
                    written = false;
                }
            }
            // Copied into a final local so the posted lambda can read it.
            final boolean success = written;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Every path is rescanned, even after a failure, so the library matches what the
                // files now hold.
                for (String path : paths) MediaStoreHelper.scanFile(appContext, path);
                if (success) callback.onSuccess();
                else callback.onFailure();
            });
        }).start();
    }

    private static Artwork createArtwork(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality of 100. The bytes are stored under the
        // matching mime type.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        return artwork;
    }
}
