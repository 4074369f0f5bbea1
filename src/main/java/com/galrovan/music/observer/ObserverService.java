/*
 * Keeps a FileObserver on folders under the primary storage root and, when one is found, the
 * secondary root, driven by action strings in the intents sent to the service. startObserving
 * walks the folder tree once and fills the observers map, addPath and removePath then change
 * single entries, and stopObserving stops and drops them all. The untrackedPaths list holds file
 * paths that addPath must not pass to the media scanner. The observing flag keeps the full walk
 * from running twice and tells addPath whether that walk has happened yet.
 */
package com.galrovan.music.observer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.galrovan.music.ui.settings.LocaleHelper;
import com.galrovan.music.utils.storage.MediaStoreHelper;
import com.galrovan.music.utils.storage.StorageUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {

    /**
     * True from the start of a full walk until stopObserving; addPath checks it to choose between
     * a full walk and a single-folder update.
     */
    private boolean observing = false;
    /**
     * Maps a folder path to the PathObserver watching it; a put under a key already present
     * replaces the entry without stopping the old observer, which is why addPath calls removePath
     * first.
     */
    private HashMap<String, FileObserver> observers = new HashMap<>();

    /**
     * File paths that addPath keeps out of media scanning, added by untrackPath without duplicates
     * and emptied by the remove_untrack_path action; the list lives only as long as this service
     * instance.
     */
    private List<String> untrackedPaths = new ArrayList<>();

    /**
     * Any path containing this, such as /storage/emulated/0/.thumbs, has a dot-prefixed component
     * and is left out of the full walk.
     */
    String hiddenDirMarker = "/.";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        String action;
        // A null intent is treated as a start request, so when the system restarts this sticky
        // service the observers are rebuilt.
        if (intent == null) {
            action = "com.galrovan.filemanager.start_observe";
        } else {
            action = intent.getAction();
        }
        if ("com.galrovan.filemanager.start_observe".equals(action)) {
            startObserving();
        } else if ("com.galrovan.filemanager.stop_observe".equals(action)) {
            stopObserving();
        } else if ("com.galrovan.filemanager.add_path".equals(action)) {
            addPath(intent.getStringExtra("path"));
        } else if ("com.galrovan.filemanager.remove_path".equals(action)) {
            removePath(intent.getStringExtra("path"));
        } else if ("com.galrovan.filemanager.untrack_path".equals(action)) {
            untrackPath(intent.getStringExtra("path"));
        } else if ("com.galrovan.filemanager.remove_untrack_path".equals(action)) {
            // Clears only the untrack list; the observers are left as they are.
            if (untrackedPaths != null)
                untrackedPaths.clear();
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Stops and forgets the observer for one path; a null path or one with no observer is ignored.
     */
    private void removePath(String path) {
        if (path != null && observers.containsKey(path)) {
            FileObserver observer = observers.get(path);
            observer.stopWatching();
            observers.remove(path);
        }
    }

    /**
     * Before the first full walk it runs that walk instead and returns, so the given path gets no
     * separate handling. A directory gets a fresh observer; a file is sent to the media scanner
     * only when it counts as media and is not in the untrack list.
     */
    private void addPath(String path) {
        if (!observing) {
            startObserving();
            return;
        }
        if (path == null) return;
        File file = new File(path);
        if (file.isDirectory()) {
            DebugLog.loge("addObserve : " + path);
            // A folder watched already (found by the full scan, say) has its old watch stopped first.
            removePath(path);
            FileObserver observer = new PathObserver(ObserverService.this,path);
            observer.startWatching();
            observers.put(path, observer);
        } else if (!isUntracked(path)) {
            if (StorageUtils.isMediaFile(file)) {
                MediaStoreHelper.scanFile(this, path);
            }
        }
    }

    /**
     * Adds a path to the untrack list once; calling it again with the same path leaves the list
     * unchanged.
     */
    private void untrackPath(String path) {
        DebugLog.loge("ACTION_UNTRACK_PATH:" + path);
        if (!untrackedPaths.contains(path))
            untrackedPaths.add(path);
    }

    private boolean isUntracked(String path) {
        return untrackedPaths.contains(path);
    }

    /**
     * Builds the observer map with an iterative depth-first walk from the storage roots, then
     * starts every observer. It returns early if a walk already ran or if storage permission is
     * missing; in the second case observing stays false, so a later start or add_path request
     * tries again.
     */
    private void startObserving() {
        if (observing) {
            return;
        }

        if (!RuntimePermissions.checkAccessStoragePermission(this)) {
            return;
        }

        DebugLog.loge("startObserve");
        observing = true;

        // The secondary root may be null, and then only primary storage is walked.
        String secondPath = StorageUtils.getSecondaryStoragePath(this);
        String firstPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        Stack<String> stack = new Stack<>();
        // Being pushed last, the secondary root is popped and walked first.
        stack.push(firstPath);
        if (secondPath != null) {
            stack.push(secondPath);
        }

        // Folders rejected during this walk; it is local to the walk, separate from
        // untrackedPaths, and is only added to in the skip branch below.
        List<String> untracked = new ArrayList<>();
        // Accepts every name unless building its File throws, in which case the error is printed
        // and that name is dropped.
        FilenameFilter filter = (dir, filename) -> {
            try {
                new File(dir, filename);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        };
        do {
            String path = stack.pop();
            FileObserver observer = new PathObserver(ObserverService.this, path);
            String[] list;
            File folder = new File(path);
            // Every popped path gets an observer, even one that is not a directory or cannot be
            // listed.
            observers.put(path, observer);
            try {
                // list returns null for a path that cannot be listed as a directory, so no
                // children are pushed for it.
                if (folder.isDirectory() && folder.list(filter) != null) {
                    list = folder.list(filter);
                    for (String file : list) {

                        File temp = new File(folder, file);
                        String absolutePath = temp.getAbsolutePath();

                        // Example: under /storage/emulated/0, the child Music is pushed if it is
                        // observable and not excluded, while .cache is skipped because its path
                        // holds "/."; plain files are never pushed.
                        if ( !absolutePath.contains(hiddenDirMarker) && temp.isDirectory() && StorageUtils.isObservableDirectory(temp)) {
                            if (!untracked.contains(absolutePath) && !StorageUtils.isExcludedFolder(this, temp)) {
                                stack.push(absolutePath);
                            } else {
                                // add it to untracklist
                                untracked.add(absolutePath);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while listing one folder is logged, and the walk goes on with whatever
                // is left on the stack.
                DebugLog.loge(e);
            }
        } while (!stack.isEmpty());
        // Watching starts only after the whole tree has been collected.
        for (FileObserver observer : observers.values()) {
            observer.startWatching();
        }
    }

    /**
     * Also run from onDestroy; clearing the map lets the next startObserving build it from
     * scratch.
     */
    private void stopObserving() {
        DebugLog.loge("stopObserve");
        observing = false;
        for (FileObserver observer : observers.values()) {
            observer.stopWatching();
        }
        observers.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopObserving();
    }

    /**
     * Sends the start action only below Android O (API 26); on newer versions this call does
     * nothing.
     */
    public static void startObserverService(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent service = new Intent(context, ObserverService.class);
            service.setAction("com.galrovan.filemanager.start_observe");
            context.startService(service);
        }
    }
}
