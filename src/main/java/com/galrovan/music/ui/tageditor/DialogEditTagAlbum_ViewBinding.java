/*
 * Binds the four text boxes of DialogEditTagAlbum to views in the inflated layout and clears them
 * on unbind. The title box is looked up with the id from com.utility.R; the other three use the
 * app's own R.
 */
package com.galrovan.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utility.R;

public class DialogEditTagAlbum_ViewBinding implements Unbinder {
    private DialogEditTagAlbum target;

    public DialogEditTagAlbum_ViewBinding(DialogEditTagAlbum target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not an
        // EditText, so the layout must hold all four boxes.
        target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'albumTitle'", EditText.class);
        target.albumArtist = Utils.findRequiredViewAsType(source, galrovan.team.music.player.R.id.album_artist, "field 'albumArtist'", EditText.class);
        target.genre = Utils.findRequiredViewAsType(source, galrovan.team.music.player.R.id.genre, "field 'genre'", EditText.class);
        target.year = Utils.findRequiredViewAsType(source, galrovan.team.music.player.R.id.year, "field 'year'", EditText.class);
    }

    @Override
    public void unbind() {
        DialogEditTagAlbum target = this.target;
        // unbind works only once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.albumTitle = null;
        target.albumArtist = null;
        target.genre = null;
        target.year = null;
    }
}
