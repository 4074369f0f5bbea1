/*
 * Stores a deferred action together with the song and tag changes it needs, so the work can be run
 * later through execute once the permission is there.
 */
package com.galrovan.music.pending;

import android.content.Context;

import com.galrovan.music.data.models.Song;
import com.galrovan.music.ui.tageditor.BaseTagEditDialog;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import org.jaudiotagger.tag.FieldKey;

import java.util.Collections;
import java.util.Map;

/**
 * An action that waits for a permission: BaseActivity keeps it while the permission is asked and
 * carries it out once it is granted.
 */
public class PendingAction {

    public enum Type {
        /** Write the tag changes into the song's file. */
        EDITAG
    }

    private final Type type;
    private final Song song;
    /**
     * Field keys mapped to their new text; the map is kept by reference and only read when execute
     * runs.
     */
    private final Map<FieldKey, String> changes;

    public PendingAction(Type type, Song song, Map<FieldKey, String> changes) {
        this.type = type;
        this.song = song;
        this.changes = changes;
    }

    /**
     * Carries the action out; a message tells how it went.
     */
    public void execute(Context context) {
        // Any type other than EDITAG does nothing here.
        if (type == Type.EDITAG) {
            // Writes one file, the song's path, through the static write of BaseTagEditDialog; the
            // outcome comes back through the callback, which only shows a toast.
            BaseTagEditDialog.write(context, Collections.singletonList(song.data), changes, null,
                    new BaseTagEditDialog.SaveCallback() {
                        @Override
                        public void onSuccess() {
                            ViewUtils.showToast(context, R.string.edit_tag_success);
                        }

                        @Override
                        public void onFailure() {
                            ViewUtils.showToast(context, R.string.edit_tag_fail);
                        }
                    });
        }
    }
}
