/*
 * Feeds a list of songs into a RecyclerView, one row per song, and reports row taps and menu taps
 * to a listener. The list object is the caller's own, so the caller changes it in place and calls
 * notifyDataSetChanged rather than handing in a new list. Whether a listener exists decides the
 * row layout and whether the menu button is shown. Each bind reads the player's current song to
 * choose one of three playback indicators.
 */
package com.galrovan.music.ui.songs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.base.BaseViewHolder;
import com.galrovan.music.utils.ViewUtils;
import com.utility.DebugLog;

import galrovan.team.music.player.R;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<BaseViewHolder> {


    private Context context;
    private List<Song> songs;
    private SongItemListener listener;
    /**
     * Set on the menu button as its tag at click time; it stays 0 until setSelectedId is called.
     */
    private long selectedId = 0;


    public SongAdapter(Context context, List<Song> songs, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    //    pour creer notre viewholder
    public ViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        // Without a listener rows cannot react, so the non-pressable layout is used; viewType is
        // ignored, giving a single row type.
        int layout = (this.listener == null) ? R.layout.item_song_no_press : R.layout.item_song;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindSongViewHolder(holder, position);
    }

    public void bindSongViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }


    /** ############### view holders ############### */
    public class ViewHolder extends BaseViewHolder {

        /********* song box ***********/
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;

        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;

        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;

        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;

        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;

        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;

        @BindView(R.id.iv_item_normal)
        ImageView ivItemNormal;

        @BindView(R.id.rl_song)
        RelativeLayout rlSong;

        /**
         * Each holder has its own window. After a tap at 1000 ms, a tap at 1300 ms (gap 300) is
         * dropped and one at 1450 ms (gap 450) goes through. Taps on two different rows are never
         * debounced against each other.
         */
        private final long clickDebounceMillis = 400; //0.4s
        private long lastClickTime = 0;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if (listener == null) {
                // Zero width collapses the menu button, so a listener-less row shows no menu.
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }

        @Override
        protected void reset() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");

            // The base class's reset hook blanks the texts and restores the idle wave icon.
            ivItemNormal.setImageResource(R.drawable.music_wave);
        }

        @Override
        public void bind(final int position) {
            super.bind(position);

            final Song song = songs.get(position);
            final String path = song.getData();

            ViewUtils.loadSongArt(context, path, ivItemSongAvatar);

            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(ViewUtils.formatDuration(song.getDuration()));
            ivItemNormal.setImageResource(R.drawable.music_wave);

            // Playing with the same file path shows the animated wave. A matching cursorId that
            // fails the first test gets the static active icon. Anything else shows the plain
            // icon. Every branch sets both visibilities because a reused row may still carry the
            // previous state. getCurrentSong() is dereferenced unchecked, so it must return a song
            // whenever rows bind.
            if (PlayerController.isPlaying() && PlayerController.getCurrentSong().getData().equals(song.getData())) {
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.raw.wave).into(ivItemSongVisualization);
            } else if (PlayerController.getCurrentSong().cursorId == song.cursorId) {
                DebugLog.loge("Pause : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
            } else {
                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on every bind so they capture this row's song and position;
            // the tag lets the listener read the selected id from the view.
            ibItemSongMore.setOnClickListener(view -> {
                if (listener == null)
                    return;
                view.setTag(selectedId);
                listener.onSongMenuClick(view, song, position);
            });


            itemView.setOnClickListener(view -> {
                long now = System.currentTimeMillis();
                if (now - lastClickTime < clickDebounceMillis)
                    return;
                // The time is recorded before the listener check, so even taps that lead nowhere
                // restart the 400 ms window.
                lastClickTime = now;
                if (listener == null)
                    return;
                listener.onSongClick(song, position);
            });

        }


    }
}
