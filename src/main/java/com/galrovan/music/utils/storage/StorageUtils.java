/*
 * Static checks on device storage. It finds the removable volume's root and tells audio files by
 * extension. It also asks the app's database and the permission helper whether a folder is
 * excluded or storage may be written.
 */
package com.galrovan.music.utils.storage;

import android.app.Activity;
import android.content.Context;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Song;
import com.utility.RuntimePermissions;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Checks on the device's storage: which folders are watched and which files are songs.
 */
public class StorageUtils {

    /** Extensions of the audio files the media library takes. */
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "wav", "m4a", "aac", "flac", "ogg", "oga", "opus", "wma", "amr", "mid", "midi");

    /**
     * The root of the removable storage, or null when the device has none. It is the folder above
     * the app's "Android" folder on the second external volume.
     */
    public static String getSecondaryStoragePath(Context context) {
        // getExternalFilesDirs lists the primary volume first, and an entry is null when its
        // volume is unavailable.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs.length < 2 || dirs[1] == null) return null;
        String path = dirs[1].getAbsolutePath();
        int end = path.indexOf("/Android/");
        // "/storage/card/Android/data/app/files" gives "/storage/card". Without "/Android/", or
        // with it at index 0, the whole path is returned.
        return end > 0 ? path.substring(0, end) : path;
    }

    /** Whether the file is an audio file, judged by its extension (any case). */
    public static boolean isMediaFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // lastIndexOf takes the last dot, so "a.b.MP3" gives "mp3" and matches. A name without a
        // dot fails, and folders fail through isFile.
        return file.isFile() && dot >= 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase());
    }

    /** Whether the folder can be listed, which watching it needs. */
    public static boolean isObservableDirectory(File dir) {
        return dir.canRead();
    }

    /** Whether the folder is excluded in the app's database, or lies under an excluded folder. */
    public static boolean isExcludedFolder(Context context, File dir) {
        // init returns the repository, so this works even when nothing else has set the repository
        // up.
        return AppRepository.init(context).getDatabaseHelper().isExcludedFolder(dir.getAbsolutePath());
    }

    /** Writing a song's tags needs the storage permission, which the user may not have granted. */
    public static boolean needsWritePermission(Context context, Song song) {
        return !RuntimePermissions.checkAccessStoragePermission(context);
    }

    /** Asks the user for the storage permission; the answer comes back to the activity. */
    public static void requestWritePermission(Activity activity) {
        RuntimePermissions.requestStoragePermissions(activity);
    }
}
