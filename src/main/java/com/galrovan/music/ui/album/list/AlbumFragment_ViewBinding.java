/*
 * Connects AlbumFragment's annotated fields and handlers to its inflated views. The constructor
 * looks up each required id, casts it to the field's type, and attaches debounced click listeners
 * or a text watcher that call the fragment's methods. unbind() undoes all of it once: it clears
 * the fragment's fields and removes each listener, then lets the base class release its own
 * bindings.
 */
package com.galrovan.music.ui.album.list;

import android.support.annotation.UiThread;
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
 * Binds the album tab's fields and click handlers. Each view given a listener is kept in a field
 * so that unbind() can detach it.
 */
public class AlbumFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind(), so a second unbind() finds it null and throws.
   */
  private AlbumFragment target;

  private View albumSearchView;

  private View searchTitleView;

  private View searchTrackView;

  private TextWatcher searchTrackTextWatcher;

  private View sortListView;

  private View clearSearchView;

  @UiThread
  public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
    // The base class binds its own fields first, from the same source view.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the quoted text names the
    // field and method in that error; castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.ib_song_search, "field 'ibAlbumSearch' and method 'onAlbumSearch'");
    target.ibAlbumSearch = Utils.castView(view, R.id.ib_song_search, "field 'ibAlbumSearch'", ImageView.class);
    albumSearchView = view;
    // DebouncingOnClickListener drops clicks on any debounced view that come right after one is
    // handled, until the main thread re-enables them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actv_song_search_track, "field 'actvAlbumSearch' and method 'onAlbumTextChanged'");
    target.actvAlbumSearch = Utils.castView(view, R.id.actv_song_search_track, "field 'actvAlbumSearch'", AutoCompleteTextView.class);
    searchTrackView = view;
    // Only onTextChanged is forwarded, with its raw arguments; the before and after hooks do
    // nothing.
    searchTrackTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAlbumTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTrackTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListAlbum'");
    // Kept as a plain View, so no type check is done for this field.
    target.btnSortList = view;
    sortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListAlbum();
      }
    });
    // These views get no listener, so they are not kept for unbind().
    target.boxAlbumSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxAlbumSearch'");
    target.ivAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivAlbumNoAlbum'", ImageView.class);
    target.tvAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvAlbumNoAlbum'", TextView.class);
    target.rlAlbumSearch = Utils.findRequiredViewAsType(source, R.id.rl_song_search, "field 'rlAlbumSearch'", RelativeLayout.class);
    // Tapping the search title calls the same onAlbumSearch as the search button.
    view = Utils.findRequiredView(source, R.id.txt_search_title, "field 'tvAlbumSearchTitle' and method 'onAlbumSearch'");
    target.tvAlbumSearchTitle = Utils.castView(view, R.id.txt_search_title, "field 'tvAlbumSearchTitle'", TextView.class);
    searchTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumSearch();
      }
    });
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'", RecyclerView.class);
    target.swipeRefreshAlbums = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_albums, "field 'swipeRefreshAlbums'", SwipeRefreshLayout.class);
    target.llAdsContainerEmptyAlbum = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyAlbum'", LinearLayout.class);
    // This view has no field, so it is kept only to remove its listener in unbind().
    view = Utils.findRequiredView(source, R.id.btn_clear_search_text, "method 'onClearAlbumSearch'");
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearAlbumSearch();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding no longer refers to the fragment even if a later step throws.
    this.target = null;

    // The fragment's view fields are nulled so that it holds no views once its view is gone.
    target.ibAlbumSearch = null;
    target.actvAlbumSearch = null;
    target.btnSortList = null;
    target.boxAlbumSearch = null;
    target.ivAlbumNoAlbum = null;
    target.tvAlbumNoAlbum = null;
    target.rlAlbumSearch = null;
    target.tvAlbumSearchTitle = null;
    target.rvAlbums = null;
    target.swipeRefreshAlbums = null;
    target.llAdsContainerEmptyAlbum = null;

    // Each listener captures target, so it is removed to stop the views from keeping the fragment
    // reachable.
    albumSearchView.setOnClickListener(null);
    albumSearchView = null;
    ((TextView) searchTrackView).removeTextChangedListener(searchTrackTextWatcher);
    searchTrackTextWatcher = null;
    searchTrackView = null;
    sortListView.setOnClickListener(null);
    sortListView = null;
    searchTitleView.setOnClickListener(null);
    searchTitleView = null;
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;

    // The base class unbinds only after this class has finished its own work.
    super.unbind();
  }
}
