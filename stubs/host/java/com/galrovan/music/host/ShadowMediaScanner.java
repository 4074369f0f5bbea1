package com.galrovan.music.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (test class path only) for Android's media scanner service behind
 * MediaScannerConnection, registered as a Robolectric shadow in robolectric.properties. Each
 * scanned path goes through MediaLibrary.scanPath into the stand-in media library, and the
 * callback gets the path and its content URI (null when not audio), on the caller's thread.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    private Context context;
    private MediaScannerConnection.MediaScannerConnectionClient client;
    private boolean connected;

    @Implementation
    protected void __constructor__(Context context, MediaScannerConnection.MediaScannerConnectionClient client) {
        this.context = context;
        this.client = client;
    }

    @Implementation
    protected void connect() {
        connected = true;
        if (client != null) client.onMediaScannerConnected();
    }

    @Implementation
    protected void disconnect() {
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void scanFile(String path, String mimeType) {
        // Runs even when not connected, where Android throws IllegalStateException.
        Uri uri = MediaLibrary.scanPath(context, path);
        if (client != null) client.onScanCompleted(path, uri);
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // Scans and calls back before returning, on the caller's thread, where Android does it
        // later on another thread.
        for (String path : paths) {
            Uri uri = MediaLibrary.scanPath(context, path);
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }
}
