/*
 * Asks the system media scanner to scan one file, with no mime type and no completion callback, so
 * the call returns at once.
 */
package com.galrovan.music.utils.storage;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands files to the device's media scanner, which adds them to the media library.
 */
public class MediaStoreHelper {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
