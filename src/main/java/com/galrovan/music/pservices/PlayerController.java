/*
 * Gives the screens static access to one bound MusicService. bindService binds once with the
 * application context, and the connection stores the service when it arrives. A play request runs
 * on the service at once, or waits as a single pending Runnable that onServiceConnected runs.
 * Every field is static and shared by all callers, and no locking is used; Android delivers the
 * connection callbacks on the main thread.
 */
package com.galrovan.music.pservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galrovan.music.data.local.prefs.CurrentSongReader;
import com.galrovan.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' way to MusicService. bindService (BaseActivity2 calls it) starts the binding; a
 * request made before the service is connected waits until it is.
 */
public class PlayerController {

    /** The running service, or null before it is created. */
    public static MusicService service;

    /**
     * Application context saved by bindService; while it is null, request neither starts nor binds
     * the service.
     */
    private static Context context;
    /**
     * True once context.bindService returned true, so repeated calls do not bind twice; cleared on
     * disconnect so that the next bindService call binds again.
     */
    private static boolean binding;
    /**
     * The one request waiting for the service; a newer request replaces it, so only the latest one
     * survives.
     */
    private static Runnable pendingRequest;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of another type is ignored, which leaves service null and the request still
            // waiting.
            if (binder instanceof MusicService.MusicBinder) {
                service = ((MusicService.MusicBinder) binder).getService();
                if (pendingRequest != null) {
                    Runnable request = pendingRequest;
                    // Cleared before it runs, so a waiting request is run only once.
                    pendingRequest = null;
                    request.run();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            binding = false;
        }
    };

    /** Binds MusicService once for the application's life. */
    public static void bindService(Context ctx) {
        context = ctx.getApplicationContext();
        if (!binding) {
            binding = context.bindService(new Intent(context, MusicService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /** The song being played or last played; a Song with cursorId -1 when there is none. */
    public static Song getCurrentSong() {
        // A negative index means nothing is queued, so the saved current song is read instead;
        // without a context (bindService never called) an empty Song is returned.
        if (service != null && service.getCurrentIndex() >= 0) {
            return service.getPlaylist().get(service.getCurrentIndex());
        }
        return context != null ? CurrentSongReader.read(context) : new Song();
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    /** Plays songs from position (or only opens it when play is false). */
    public static void playSongs(final List<Song> songs, final int position, final boolean play) {
        // Copied so that later edits to the caller's list do not reach the queue, which may run
        // only after the service connects; songs must not be null.
        final List<Song> queue = new ArrayList<>(songs);
        request(new Runnable() {
            @Override
            public void run() {
                service.playSongs(queue, position, play);
            }
        });
    }

    /** Plays songs in shuffle mode from a random one. */
    public static void shuffleSongs(final List<Song> songs, final boolean play) {
        final List<Song> queue = new ArrayList<>(songs);
        request(new Runnable() {
            @Override
            public void run() {
                service.shuffleSongs(queue, play);
            }
        });
    }

    /**
     * Runs the request on the service, starting the service so that it keeps playing after the
     * screens unbind. Without a service yet the request waits for onServiceConnected.
     */
    private static void request(Runnable request) {
        if (context != null) {
            context.startService(new Intent(context, MusicService.class));
        }
        if (service != null) {
            request.run();
        } else {
            // If context is still null, the request stays here until bindService is called and the
            // service connects.
            pendingRequest = request;
            if (context != null) {
                bindService(context);
            }
        }
    }
}
