/*
 * Connects AlbumDetailsFragment's annotated view fields and click methods to the views of its
 * inflated layout. ButterKnife.bind in the fragment returns an instance of this class, whose
 * constructor looks up each id, fills the fragment's fields and attaches click listeners that call
 * the fragment's methods. The fragment later calls unbind from onDestroyView, which clears the
 * fields and listeners in reverse; the base class handles its own bindings through super.
 */
package com.galrovan.music.ui.album.details;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrovan.music.ui.base.BaseFragment_ViewBinding;

import galrovan.team.music.player.R;

public class AlbumDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AlbumDetailsFragment target;

  /**
   * The fragment has no fields for the sort, back and root views, so they are kept here only so
   * that unbind can remove their listeners.
   */
  private View sortListView;

  private View shuffleListView;

  private View albumDetailBackView;

  private View rootContainerView;

  @UiThread
  public AlbumDetailsFragment_ViewBinding(final AlbumDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has the wrong type, and puts the
    // description string into the error message.
    target.tvAlbumDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_detail_title, "field 'tvAlbumDetailTitle'", TextView.class);
    target.rvAlbumDetail = Utils.findRequiredViewAsType(source, R.id.rv_album_detail, "field 'rvAlbumDetail'", RecyclerView.class);
    target.swipeRefreshAlbumDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_album_detail, "field 'swipeRefreshAlbumDetail'", SwipeRefreshLayout.class);
    // A single lookup serves both the btnShuffleAll field and the shuffle click handler.
    view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleAll' and method 'shuffAllSong'");
    target.btnShuffleAll = view;
    shuffleListView = view;
    // ButterKnife's DebouncingOnClickListener collapses rapid repeated taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffAllSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
    sortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked button is passed through, and the fragment uses it as the anchor for the
        // sort menu.
        target.sortListSong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_album_detail_back, "method 'onBack'");
    albumDetailBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    rootContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumDetailsFragment target = this.target;
    // target is set to null before anything else, so a second unbind call fails right away instead
    // of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlbumDetailTitle = null;
    target.rvAlbumDetail = null;
    target.swipeRefreshAlbumDetail = null;
    target.btnShuffleAll = null;

    shuffleListView.setOnClickListener(null);
    shuffleListView = null;
    sortListView.setOnClickListener(null);
    sortListView = null;
    albumDetailBackView.setOnClickListener(null);
    albumDetailBackView = null;
    rootContainerView.setOnClickListener(null);
    rootContainerView = null;

    // The base class's bindings are released last, after this class has cleared its own.
    super.unbind();
  }
}
