/*
 * Keeps the queue, the current index and the shuffle and repeat modes, and drives one MediaPlayer
 * through them. Commands arrive through onStartCommand or sendAction; open prepares a song and
 * play starts it, counting it once in the history, while completion, skip and rewind choose the
 * next index through nextIndex and randomIndex. Every change goes through notifyChange, which
 * broadcasts locally, refreshes all widgets and, while playing, the notification.
 */
package com.galrovan.music.pservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.event.AppEvent;
import com.galrovan.music.pservices.appwidgets.base.AppWidgetBase;
import com.galrovan.music.ui.player.PlayerActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import galrovan.team.music.player.R;

/**
 * Plays a queue of songs with Android's MediaPlayer. Started by PlayerController and by the media
 * button and widget actions; bound by PlayerController. While playing it runs in the foreground
 * with a notification. Every change is sent as a local broadcast (the actions below, which
 * BaseActivity2 turns into PlaybackListener calls) and pushed to the home-screen widgets.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Local broadcast actions sent by notifyChange; the intents carry no extras, so listeners read
     * the new state back from the service.
     */
    public static final String SONG_CHANGED = "galrovan.team.music.player.songchanged";
    public static final String PLAY_STATE_CHANGED = "galrovan.team.music.player.playstatechanged";
    public static final String QUEUE_CHANGED = "galrovan.team.music.player.queuechanged";
    public static final String MEDIA_STOPPED = "galrovan.team.music.player.mediastopped";

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new MusicBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    /**
     * getPlaylist returns this list itself, so callers see the live queue.
     */
    private final List<Song> playlist = new ArrayList<>();
    /**
     * -1 until a song is opened; buildNotification then shows the app name instead of a song.
     */
    private int currentIndex = -1;
    /**
     * 0 off, 1 on; flipped by the shuffle action and set to 1 by shuffleSongs.
     */
    private int shuffleMode;
    /**
     * 0, 1 or 2: with 1 or 2 the queue wraps past its end, and with 2 a finished song plays again
     * while a user skip still moves on.
     */
    private int repeatMode;
    private MediaPlayer player;
    /**
     * False until prepare succeeds for the open song; position, duration, play and stop check it,
     * so a failed file never reaches start or seekTo.
     */
    private boolean prepared;
    private boolean playing;
    /** Whether the song now open was already counted in the history. */
    private boolean counted;

    /** Widgets ask the running service to fill them (AppWidgetBase.onUpdate sends this). */
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fills only the widgets named in the intent, with the ids it carries.
            AppWidgetBase.updateWidgetByName(MusicService.this,
                    intent.getStringExtra("galrovan.team.music.playerapp_widget_name"),
                    intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        }
    };

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppRepository.init(this);
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        IntentFilter filter = new IntentFilter("galrovan.team.music.player.appwidgetupdate");
        // From Android 13 a runtime receiver must state whether it is exported; this one takes no
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(widgetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(widgetReceiver, filter);
        }
        // Lets PlayerController reach the service directly; onDestroy clears it only if it still
        // points here.
        PlayerController.service = this;
        // Started at boot (StartupReceiver, BindServiceActivity): the placed widgets show the saved song.
        AppWidgetBase.updateAllWidgets(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start through startForegroundService must reach startForeground whatever the action.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (intent != null && intent.getAction() != null) {
            sendAction(intent.getAction());
        }
        // Not playing: leave the foreground but keep the notification, since the action did not
        // start playback.
        if (!playing) {
            stopForeground(false);
        }
        // If the system kills the service, it is not recreated by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(widgetReceiver);
        player.release();
        if (PlayerController.service == this) {
            PlayerController.service = null;
        }
        super.onDestroy();
    }

    /** Runs one player command: the galrovan.team.music.player.* actions. */
    public void sendAction(String action) {
        switch (action) {
            case "galrovan.team.music.player.togglepause":
                if (playing) pause(); else play();
                break;
            case "galrovan.team.music.player.play":
                play();
                break;
            case "galrovan.team.music.player.pause":
                pause();
                break;
            case "galrovan.team.music.player.stop":
                stop();
                break;
            case "galrovan.team.music.player.skip":
                skip();
                break;
            case "galrovan.team.music.player.rewind":
                rewind();
                break;
            case "galrovan.team.music.player.shuffle":
                shuffleMode = shuffleMode == 0 ? 1 : 0;
                notifyChange(QUEUE_CHANGED);
                break;
            case "galrovan.team.music.player.repeat":
                // Cycles 0 to 1 to 2 and back to 0.
                repeatMode = (repeatMode + 1) % 3;
                notifyChange(QUEUE_CHANGED);
                break;
            case "galrovan.team.music.player.themechanged":
                AppWidgetBase.updateAllWidgets(this);
                break;
        }
    }

    /** Replaces the queue and opens the song at position, starting it when play is true. */
    public void playSongs(List<Song> songs, int position, boolean play) {
        // The songs are copied into the queue, so later changes to the caller's list do not reach
        // it.
        playlist.clear();
        playlist.addAll(songs);
        notifyChange(QUEUE_CHANGED);
        open(position, play);
    }

    /** Replaces the queue, turns shuffle on and opens a random song of it. */
    public void shuffleSongs(List<Song> songs, boolean play) {
        // Returns early because Random.nextInt(0) would throw on an empty list.
        if (songs.isEmpty()) return;
        shuffleMode = 1;
        playSongs(songs, random.nextInt(songs.size()), play);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /** Playback position of the open song in ms. */
    public int getPosition() {
        // 0 while nothing is prepared, since the player has no position to report in that state.
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Duration of the open song in ms, as the player reports it. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<Song> getPlaylist() {
        return playlist;
    }

    /** Runs the task on the main thread, where the widgets' Glide loads must start. */
    public void runTask(Runnable task) {
        handler.post(task);
    }

    /** The index after the current one on completion, or on a skip when user; -1 stops. */
    private int nextIndex(boolean user) {
        // Repeat mode 2 keeps the song only on completion; a skip falls through to the usual
        // choice.
        if (repeatMode == 2 && !user) return currentIndex;
        if (shuffleMode == 1) return randomIndex();
        // Example: 3 songs at index 2; with repeat off this returns -1 and playback stops, while a
        // skip with repeat on, or a completion with repeat 1, returns 0.
        if (currentIndex + 1 < playlist.size()) return currentIndex + 1;
        // Past the end: both repeat modes wrap (repeat one only when the user skips).
        return repeatMode != 0 ? 0 : -1;
    }

    /** A random index other than the current one, when the queue has another. */
    private int randomIndex() {
        if (playlist.size() < 2) return currentIndex;
        // Draws among size - 1 slots and shifts those at or above the current one up by one: with
        // size 5 at index 2 the draw is 0 to 3, 2 becomes 3 and 3 becomes 4, so 2 is never picked
        // and each other index is equally likely.
        int index = random.nextInt(playlist.size() - 1);
        return index >= currentIndex ? index + 1 : index;
    }

    private void skip() {
        if (playlist.isEmpty()) return;
        int next = nextIndex(true);
        if (next == -1) stop(); else open(next, true);
    }

    private void rewind() {
        if (playlist.isEmpty()) return;
        // Shuffle draws another random song rather than the one played before; at the first song a
        // repeat mode wraps to the last, otherwise index 0 is opened again, restarting it.
        int previous;
        if (shuffleMode == 1) previous = randomIndex();
        else if (currentIndex > 0) previous = currentIndex - 1;
        else previous = repeatMode != 0 ? playlist.size() - 1 : 0;
        open(previous, true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int next = nextIndex(false);
        if (next == -1) stop(); else open(next, true);
    }

    /** Opens the song at index in the player; the song is saved as the current one. */
    private void open(int index, boolean play) {
        currentIndex = index;
        Song song = playlist.get(index);
        counted = false;
        prepared = false;
        // reset brings the player back to its idle state, which setDataSource needs whatever state
        // the previous song left it in.
        player.reset();
        try {
            player.setDataSource(song.data);
            // prepare blocks the calling thread until the file is ready.
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            // A file that cannot be opened leaves prepared false: the song is still saved and
            // announced, but play then does nothing.
            e.printStackTrace();
        }
        CurrentSongReader.save(this, song);
        playing = false;
        notifyChange(SONG_CHANGED);
        if (play) play();
    }

    private void play() {
        if (playlist.isEmpty()) {
            // After a restart the queue is empty: the saved current song (the one the widgets
            // show) is opened again.
            Song saved = CurrentSongReader.read(this);
            // A cursorId of -1 means no song was saved, so there is nothing to resume.
            if (saved.cursorId == -1) return;
            playlist.add(saved);
            notifyChange(QUEUE_CHANGED);
            open(0, true);
            return;
        }
        if (!prepared) return;
        player.start();
        playing = true;
        // Counted once per open, so resuming after a pause does not add the song to the history
        // again.
        if (!counted) {
            counted = true;
            AppRepository.getInstance().getDatabaseHelper().addSongToHistory(playlist.get(currentIndex));
            // History and most played are playlists: the playlists tab shows their counts anew.
            EventBus.getDefault().post(AppEvent.PLAYLIST_CHANGED);
        }
        // Entering the foreground on every start keeps the service running while playing and shows
        // a fresh notification.
        startForeground(NOTIFICATION_ID, buildNotification());
        notifyChange(PLAY_STATE_CHANGED);
    }

    private void pause() {
        if (!playing) return;
        player.pause();
        playing = false;
        // false keeps the notification shown while paused; stop passes true and removes it.
        stopForeground(false);
        notifyChange(PLAY_STATE_CHANGED);
    }

    /** Stops playback at the start of the current song and leaves the foreground. */
    private void stop() {
        if (playing) player.pause();
        // The song stays open at its start, so play resumes from 0 without opening it again.
        if (prepared) player.seekTo(0);
        playing = false;
        stopForeground(true);
        notifyChange(MEDIA_STOPPED);
    }

    private void notifyChange(String what) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(what));
        AppWidgetBase.updateAllWidgets(this);
        if (playing) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before each build; from Android 8 a notification needs one,
            // and creating a channel that already exists keeps it.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.player_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Android 12 and later require a PendingIntent to declare mutability, hence
        // FLAG_IMMUTABLE.
        PendingIntent openPlayer = PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing only while playing, so a paused notification can be dismissed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(openPlayer)
                .setOngoing(playing);
        if (currentIndex >= 0) {
            Song song = playlist.get(currentIndex);
            builder.setContentTitle(song.title).setContentText(song.artistName);
        } else {
            builder.setContentTitle(getString(R.string.app_name));
        }
        return builder.build();
    }
}
