/*
 * Looks up PlaylistFragment's views in the source view, assigns them to its fields and attaches
 * click and text-change handlers that call its methods. unbind undoes this: it nulls the
 * fragment's fields, detaches each handler it attached, then lets the base class unbind. An
 * instance binds once and can be unbound once; a second unbind throws.
 */
package com.galrovan.music.ui.playlist.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrovan.music.ui.base.BaseFragment_ViewBinding;

import galrovan.team.music.player.R;

/**
 * Wires PlaylistFragment's fields and handlers by id. Every lookup is required, so the layout must
 * contain all of these ids, including ib_search_close, which has a handler but no field.
 */
public class PlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PlaylistFragment target;

  /**
   * Views that got a listener are kept so unbind can detach it.
   */
  private View ibSongSearchView;

  private View txtSearchTitleView;

  private View actvSearchView;

  /**
   * Kept so the same watcher instance can be removed in unbind.
   */
  private TextWatcher actvSearchTextWatcher;

  private View btnSortListView;

  private View ibSearchCloseView;

  public PlaylistFragment_ViewBinding(final PlaylistFragment target, View source) {
    // The base class binds its own fields first.
    super(target, source);

    this.target = target;

    View view;
    target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_playlist, "field 'rvPlaylist'", RecyclerView.class);
    target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_playlist, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
    target.ivPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivPlaylistNoPlaylist'", ImageView.class);
    target.tvPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlaylistNoPlaylist'", TextView.class);
    target.llAdsContainerEmptyPlaylist = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlaylist'", LinearLayout.class);
    target.boxPlayListSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxPlayListSearch'");
    // The description names the field and method in the error raised when the id is missing or the
    // view has the wrong type.
    view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'tvPlayListSearchTitle' and method 'onPlayListSearch'");
    target.tvPlayListSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'tvPlayListSearchTitle'", TextView.class);
    txtSearchTitleView = view;
    // A click is ignored while an earlier one is still being debounced, so a quick double tap runs
    // the search once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayListSearch();
      }
    });
    target.rlPlayListSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlPlayListSearch'", RelativeLayout.class);
    // The search icon runs the same search handler as the title.
    view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibPlayListSearch' and method 'onPlayListSearch'");
    target.ibPlayListSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibPlayListSearch'", ImageView.class);
    ibSongSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayListSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvPlayListSearch' and method 'onPlayListTextChanged'");
    target.actvPlayListSearch = Utils.castView(view, R.id.actv_song_search_track, "field 'actvPlayListSearch'", AutoCompleteTextView.class);
    // Only onTextChanged is forwarded; the other two callbacks do nothing.
    actvSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPlayListTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(actvSearchTextWatcher);
    actvSearchView = view;
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListPlayList'");
    // btnSortList is a plain View, so no cast is needed.
    target.btnSortList = view;
    btnSortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListPlayList();
      }
    });
    // No field receives this view, yet the lookup still fails when the id is missing.
    view = Utils.findRequiredView(source, R.id.ib_search_close, "method 'onClearPlayListSearch'");
    ibSearchCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearPlayListSearch();
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    // Guards against a second unbind instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the fragment holds no views once unbound.
    target.rvPlaylist = null;
    target.swipeRefreshPlaylist = null;
    target.ivPlaylistNoPlaylist = null;
    target.tvPlaylistNoPlaylist = null;
    target.llAdsContainerEmptyPlaylist = null;
    target.boxPlayListSearch = null;
    target.tvPlayListSearchTitle = null;
    target.rlPlayListSearch = null;
    target.ibPlayListSearch = null;
    target.actvPlayListSearch = null;
    target.btnSortList = null;

    // Listeners are detached so the views no longer refer back to the fragment.
    ibSongSearchView.setOnClickListener(null);
    ibSongSearchView = null;
    txtSearchTitleView.setOnClickListener(null);
    txtSearchTitleView = null;
    ((TextView) actvSearchView).removeTextChangedListener(actvSearchTextWatcher);
    actvSearchTextWatcher = null;
    actvSearchView = null;
    btnSortListView.setOnClickListener(null);
    btnSortListView = null;
    ibSearchCloseView.setOnClickListener(null);
    ibSearchCloseView = null;

    // The base class unbinds last, after this class's own bindings.
    super.unbind();
  }
}
