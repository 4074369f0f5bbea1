/*
 * Binds a theme cell's artwork image and its check box to the holder's fields, and nulls them on
 * unbind. unbind may be called only once.
 */
package com.galrovan.music.ui.theme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galrovan.team.music.player.R;

public class ThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ThemeAdapter.ViewHolder target;

    public ThemeAdapter$ViewHolder_ViewBinding(ThemeAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        // The view with id rbSelected must be a CheckBox, or the lookup throws.
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ThemeAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw.
        this.target = null;

        target.ivItemThemeArt = null;
        target.rbSelected = null;
    }
}
