/*
 * Starts MusicService, binds to it, and calls onServiceReady when the connection arrives. The
 * default onServiceReady finishes the activity, and onDestroy then unbinds. Subclasses override
 * onServiceReady to do their work once the service is up.
 */
package com.galrovan.music.ui.custom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.galrovan.music.pservices.MusicService;

/**
 * Starts and binds MusicService, then calls onServiceReady(). Started alone (at boot) it shows
 * nothing and finishes once the service is ready.
 */
public class BindServiceActivity extends Activity {

    /**
     * bindService returns false when it could not bind. Unbinding a connection that was never
     * bound throws, hence this guard.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // With BIND_AUTO_CREATE this can be called again after the service restarts, so
            // onServiceReady may run more than once.
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MusicService.class);
        // Started as well as bound, so the service keeps running after this activity unbinds.
        startService(intent);
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called once MusicService is bound.
     */
    protected void onServiceReady() {
        // An override that does not call this leaves the activity open.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bound)
            unbindService(connection);
        super.onDestroy();
    }
}
