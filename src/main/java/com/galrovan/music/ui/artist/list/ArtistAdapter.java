/*
 * Feeds a list of Artist rows to a RecyclerView. Each row is inflated from item_artist, and
 * binding fills it with the artist's image, its name and an album/song count line. Taps on a row
 * and on its more button report back through an ArtistListener, which may be null. The adapter
 * keeps the caller's list reference rather than a copy, so the owner changes that list and then
 * notifies the adapter. getItemCount() reads the list's size directly.
 */
package com.galrovan.music.ui.artist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrovan.music.data.models.Artist;
import com.galrovan.music.ui.base.BaseViewHolder;
import com.galrovan.music.utils.SafeClickListener;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;

    private List<Artist> artists;

    private ArtistListener listener;

    public ArtistAdapter(Context context, List<Artist> artists, ArtistListener listener) {
        this.context = context;
        this.artists = artists;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView adds the row itself; viewType is
     * ignored because every row uses one layout.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_artist, parent, false));
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }


    /**
     * The view fields stay null until ButterKnife.bind runs in the constructor; reset() and bind()
     * both rely on them.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_artist_art)
        ImageView ivItemArtistArt;

        @BindView(R.id.tv_item_artist_name)
        TextView tvItemArtistName;

        @BindView(R.id.tv_item_artist_info)
        TextView tvItemArtistInfo;

        @BindView(R.id.ib_item_artist_more)
        ImageButton ibItemArtistMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void reset()
        {
            tvItemArtistName.setText("");
            tvItemArtistInfo.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // position indexes the shared list and is also captured by the more-button handler
            // below, so showArtistMenu receives the position from this bind.
            final Artist artist = artists.get(position);

            // calculate album and song number
            int albums = artist.getNoOfAlbums();
            String info = "";
            // Counts of 0 or 1 take the singular string and higher counts the plural; for example,
            // 3 albums and 1 track give "3 <album plural>, 1 <song singular>".
            if (albums <= 1) {
                info = albums + " " + context.getString(R.string.info_album_one);
            }
            else {
                info = albums + " " + context.getString(R.string.info_album_multi);
            }

            int songs = artist.getNoOfTracks();
            if (songs <= 1) {
                info += ", " + songs + " " + context.getString(R.string.info_song_one);
            }
            else {
                info += ", " + songs + " " + context.getString(R.string.info_song_multi);
            }

            // The art URI and the default artist drawable are passed together to
            // ViewUtils.loadImage for the row's image view.
            ViewUtils.loadImage(context, artist.getAlbumArtUri(), R.drawable.ic_img_artist_default, ivItemArtistArt);
            tvItemArtistName.setText(artist.getArtistName());
            tvItemArtistInfo.setText(info);
            
            // Both listeners are replaced on every bind because a holder is reused for other
            // positions, and each bind captures its own artist.
            ibItemArtistMore.setOnClickListener(v -> {
                if (listener != null) {
                    listener.showArtistMenu(v, artist, position);
                }
            });

            // Row taps go through SafeClickListener's onSafeClick. The null check leaves the row
            // inert when no listener was given.
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null) {
                        listener.openDetails(artist);
                    }
                }
            });
        }
    }
}
