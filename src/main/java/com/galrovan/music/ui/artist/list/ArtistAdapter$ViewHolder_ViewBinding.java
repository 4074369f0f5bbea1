/*
 * Connects an ArtistAdapter.ViewHolder to its row views through ButterKnife. The constructor finds
 * four views in the inflated row by ID and stores them in the holder's fields. unbind() clears
 * those fields again and may run only once per instance.
 */
package com.galrovan.music.ui.artist.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galrovan.team.music.player.R;

public class ArtistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArtistAdapter.ViewHolder target;

  public ArtistAdapter$ViewHolder_ViewBinding(ArtistAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field when the ID is
    // missing from the row or the view has a different type.
    target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_artist_art, "field 'ivItemArtistArt'", ImageView.class);
    target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_artist_name, "field 'tvItemArtistName'", TextView.class);
    target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_artist_info, "field 'tvItemArtistInfo'", TextView.class);
    target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.ib_item_artist_more, "field 'ibItemArtistMore'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ArtistAdapter.ViewHolder target = this.target;
    // A null target means unbind() already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemArtistArt = null;
    target.tvItemArtistName = null;
    target.tvItemArtistInfo = null;
    target.ibItemArtistMore = null;
  }
}
