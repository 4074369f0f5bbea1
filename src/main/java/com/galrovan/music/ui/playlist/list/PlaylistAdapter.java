/*
 * Adapter that shows playlists in a RecyclerView split into two sections, each under a header row:
 * the leading favorite or negative-id playlists first, then the rest. getItemViewType recomputes
 * the shared headerPosition on each call, and both holder types read it in bind to map adapter
 * positions to list indexes and to fill the header counts. Row taps and the more button are
 * forwarded to the listener.
 */
package com.galrovan.music.ui.playlist.list;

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

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Playlist;
import com.galrovan.music.pservices.smartplaylist.FavoriteSongs;
import com.galrovan.music.pservices.smartplaylist.MostPlayedSongs;
import com.galrovan.music.ui.base.BaseViewHolder;
import com.galrovan.music.utils.SafeClickListener;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Playlist> playlists;
    private Context context;

    /**
     * May be null; each click handler checks it before calling.
     */
    private PlaylistItemListener listener;

    private static final int REGULAR = 1, HEADER = 0;
    /**
     * Adapter position of the second header; the holders read it, so bind depends on
     * getItemViewType having set it from the current list.
     */
    private int headerPosition = 0;

    public PlaylistAdapter(Context context, List<Playlist> playlists, PlaylistItemListener listener){
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // system and favorite playlists come first; the second header follows the last of them
        headerPosition = 1;
        // Counts only the unbroken run at the start of the list, so a favorite after a regular
        // playlist is not counted. Example: favorite, id -1, user A, user B gives headerPosition
        // 3, so positions 0 and 3 are headers and 1, 2, 4, 5 are rows.
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getFavorite() || playlists.get(i).getId() < 0){
                headerPosition++;
            } else {
                break;
            }
        }
        return (position == 0 || position == headerPosition) ? HEADER : REGULAR;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than REGULAR, meaning HEADER, gets the header layout.
        if (viewType == REGULAR)
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false));
        else return new HViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist_header, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Two extra positions hold the two headers; an empty list shows no headers at all, not
        // even with zero counts.
        if (playlists.size() > 0)
            return playlists.size() + 2;
        else return 0;
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_playlist_art) ImageView ivPlaylistArt;
        @BindView(R.id.tv_playlist_name) TextView tvPlaylistName;
        @BindView(R.id.tv_playlist_info) TextView tvPlaylistInfo;
        @BindView(R.id.ib_item_playlist_more) ImageButton ibItemPlaylistMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void reset() {
            tvPlaylistName.setText("");
            tvPlaylistInfo.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            Playlist playlist;
            // Rows after the second header skip two header positions, earlier rows skip one; with
            // headerPosition 3, position 4 maps to index 2 and position 2 to index 1.
            if (position > headerPosition)
                playlist = playlists.get(position - 2);
            else playlist = playlists.get(position - 1);

            int numberOfSongs;
            // The three special ids take their counts from their own sources; any other playlist
            // counts the list from getSongShowInPlaylist.
            if(playlist.getId() == Playlist.ID_FAVORITES){
                numberOfSongs = FavoriteSongs.getFavoriteSongs(context).size();
            }else if(playlist.getId() == Playlist.ID_MOST_PLAYED){
                numberOfSongs = MostPlayedSongs.getMostPlayedSongs(context).size();
            }else if(playlist.getId() == Playlist.ID_HISTORY){
                numberOfSongs = (int) AppRepository.getInstance().getDatabaseHelper().getSongCountInHistory();
            }else{
                numberOfSongs = playlist.getSongShowInPlaylist().size();
            }

            String songInfo = numberOfSongs + " ";
            // Only counts above one use the plural string, so 0 and 1 both get the singular one.
            if (numberOfSongs > 1) songInfo += context.getString(R.string.info_song_multi);
            else songInfo += context.getString(R.string.info_song_one);

            // With no song avatar an empty path is passed, along with the default playlist
            // drawable.
            ViewUtils.loadImage(context, (playlist.getSongAvatar() != null) ? playlist.getSongAvatar().data : "", R.drawable.ic_img_playlist_default,ivPlaylistArt);
            tvPlaylistName.setText(playlist.getShowedPlaylistName());
            tvPlaylistInfo.setText(songInfo);
            Playlist clickedPlaylist = playlist;
            // Both listeners capture the playlist and position as they were at this bind.
            ibItemPlaylistMore.setOnClickListener(view -> {
                if (listener != null)
                    listener.showPlaylistMenu(view, clickedPlaylist, position);
            });
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null)
                        listener.showPlaylistDetails(clickedPlaylist);
                }
            });
        }
    }

    public class HViewHolder extends BaseViewHolder {
        @BindView(com.utility.R.id.title)
        TextView tvTitle;

        public HViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void reset() {
            tvTitle.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // Section counts come from headerPosition: with 4 playlists and headerPosition 3, the
            // first header shows 3 - 1 = 2 and the second 4 - 3 + 1 = 2.
            if (position == 0){
                tvTitle.setText(context.getString(R.string.s_system_playlists) + " (" + (headerPosition -1) +")");
            }else{
                tvTitle.setText(context.getString(R.string.s_user_playlists) + " (" + (playlists.size() - headerPosition + 1) + ")");
            }
        }
    }
}
