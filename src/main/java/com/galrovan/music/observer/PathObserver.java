/*
 * Turns file-system events in one folder into library updates: new or rewritten entries go back to
 * ObserverService as add_path requests, so a new subfolder can be watched in turn, and deletions
 * remove the matching MediaStore row directly.
 */
package com.galrovan.music.observer;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.provider.MediaStore;

import java.io.File;

/**
 * Watches one folder for ObserverService. A folder or file created, written or moved in is handed
 * back to the service with add_path (the service watches folders and scans media files); a
 * deleted file is taken out of the media library.
 */
public class PathObserver extends FileObserver {

    /**
     * CLOSE_WRITE rather than a modify event, so a written file is passed on once, after it is
     * complete.
     */
    private static final int EVENTS = CREATE | CLOSE_WRITE | MOVED_TO | DELETE;

    private final Context context;
    private final String path;

    public PathObserver(Context context, String path) {
        super(path, EVENTS);
        this.context = context;
        this.path = path;
    }

    @Override
    public void onEvent(int event, String name) {
        // Events about the watched folder itself carry no name and are ignored.
        if (name == null) return;
        String child = new File(path, name).getAbsolutePath();
        // The event may carry flags beyond the event kind (e.g. that the child is a folder).
        switch (event & ALL_EVENTS) {
            case CREATE:
            case CLOSE_WRITE:
            case MOVED_TO:
                context.startService(new Intent(context, ObserverService.class)
                        .setAction("com.galrovan.filemanager.add_path").putExtra("path", child));
                break;
            case DELETE:
                // The row is matched on its DATA column, the file's absolute path, built the same
                // way as the path handed to add_path.
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media.DATA + "=?", new String[]{child});
                break;
        }
    }
}
