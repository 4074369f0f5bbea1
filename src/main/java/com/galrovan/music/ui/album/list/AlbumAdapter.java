/*
 * Shows a list of albums in a RecyclerView, using either a grid item layout or a list item layout.
 * The gridMode flag picks the layout when a holder is created. Each holder then binds the album at
 * its position: it loads the art, sets the texts, and sends item taps and "more" taps to the
 * AlbumClickListener. The adapter keeps the caller's list by reference, so the caller changes that
 * list and then notifies the adapter.
 */
package com.galrovan.music.ui.album.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrovan.music.data.models.Album;
import com.galrovan.music.ui.base.BaseViewHolder;
import com.galrovan.music.utils.SafeClickListener;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * AlbumFragment clears and refills this same list and then calls notifyDataSetChanged, so this
     * adapter never copies it.
     */
    private List<Album> albums;
    private AlbumClickListener listener;
    private boolean gridMode = false;

    public AlbumAdapter(Context context, List<Album> albums, AlbumClickListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    /**
     * The flag is only read in createAlbumViewHolder, so it affects only holders created after
     * this call.
     */
    public void setGridMode(boolean grid) {
        this.gridMode = grid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAlbumViewHolder only ever returns this adapter's
        // ViewHolder, which extends BaseViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        // Grid mode inflates item_album and list mode inflates item_album_list; the holder
        // tolerates either layout through its two optional views.
        return new ViewHolder(LayoutInflater.from(context).inflate(gridMode ? R.layout.item_album : R.layout.item_album_list, parent, false));
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_album_art) ImageView ivItemAlbumArt;
        @Nullable @BindView(R.id.tv_song_count) TextView tvSongCount;
        @BindView(R.id.tv_item_album_name) TextView tvItemAlbumName;
        @BindView(R.id.tv_item_album_info) TextView tvItemAlbumInfo;
        @Nullable @BindView(R.id.ib_item_album_more_list) ImageButton ibItemAlbumMore;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        protected void reset() {
            // Clearing the texts keeps a reused holder from showing stale album data, and the
            // count goes back to "0" rather than being left empty.
            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");
            if (tvSongCount != null) tvSongCount.setText("0");
        }

        @Override
        public void bind(int position) {
            Album album = albums.get(position);

            ViewUtils.loadImage(context, album.getAlbumArtUri(), R.drawable.ic_img_album_default, ivItemAlbumArt);

            // String.valueOf turns a null name or info into the literal text "null" rather than
            // throwing.
            tvItemAlbumName.setText(String.valueOf(album.getAlbumName()));
            tvItemAlbumInfo.setText(String.valueOf(album.getAlbumInfo()));
            if (tvSongCount != null) tvSongCount.setText(String.valueOf(album.getNoOfTracks()));
            // The listener is replaced on every bind, so a recycled holder's tap always opens the
            // album it was last bound to.
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View btn) {
                    if (listener != null) listener.showAlbumDetails(album);
                }
            });
            // The more button exists only in layouts that contain it; it reports the position
            // captured at bind time.
            if (ibItemAlbumMore != null) ibItemAlbumMore.setOnClickListener(btn -> {
                if (listener != null) listener.showAlbumMenu(btn, album, position);
            });
        }

    }

}
