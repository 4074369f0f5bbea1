/*
 * Binds the eight view fields of a song row holder to views in the row layout and clears them
 * again. ButterKnife.bind in SongAdapter.ViewHolder's constructor looks up this class by name and
 * builds it, which fills the fields; unbind nulls them once and refuses a second call.
 */
package com.galrovan.music.ui.songs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galrovan.team.music.player.R;

public class SongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SongAdapter.ViewHolder target;

  /**
   * Each lookup throws if the id is absent or the view has another type, and the quoted field name
   * only feeds that error message, so the row layout must contain all eight ids.
   */
  public SongAdapter$ViewHolder_ViewBinding(SongAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    target.ivItemNormal = Utils.findRequiredViewAsType(source, R.id.iv_item_normal, "field 'ivItemNormal'", ImageView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reading target and then nulling it makes unbind one-shot: a second call finds null and
    // throws.
    SongAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongVisualization = null;
    target.ivItemNormal = null;
    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.rlSong = null;
  }
}
