/*
 * Saves files shared under a key into the public Music folder and has the media scanner index each
 * one, so the library lists them.
 */
package com.galrovan.music.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.galrovan.music.utils.ViewUtils;
import com.galrovan.music.utils.storage.MediaStoreHelper;

import java.io.File;
import java.util.List;

import galrovan.team.music.player.R;

/**
 * Receives the songs shared under a key from the transfer service into the music folder.
 */
public class TransferHelper {

    private final Context context;

    public TransferHelper(Context context) {
        this.context = context;
    }

    /**
     * Saves the files shared under the key into the music folder and hands each to the media
     * scanner. An unknown key saves nothing and tells the user. May run off the main thread.
     */
    public void receive(String key) {
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        List<File> files = ShareStore.download(context, key, musicDir);
        // Null, unlike an empty list, stands for an unknown key; an empty list just scans nothing.
        if (files == null) {
            // Posted to the main looper because receive may run on a worker thread, where a toast
            // cannot be shown.
            new Handler(Looper.getMainLooper()).post(() -> ViewUtils.showToast(context, R.string.msg_receive_key_not_found));
            return;
        }
        for (File file : files) {
            MediaStoreHelper.scanFile(context, file.getAbsolutePath());
        }
    }
}
