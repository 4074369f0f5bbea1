/*
 * Static helpers for formatting times and progress, the theme background, toasts, the keyboard and
 * Glide image loading.
 */
package com.galrovan.music.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.glide.CoverLoader;
import com.utility.UtilsLib;

import galrovan.team.music.player.R;

import java.util.Locale;

/**
 * Small view helpers shared by the screens and the widgets.
 */
public class ViewUtils {

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on; 185000 gives "3:05".
     */
    public static String formatDuration(long millis) {
        // Integer division drops the milliseconds. For example, 3725000 gives 3725 s, which is one
        // hour, so the result is "1:02:05", with minutes taken mod 60.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The share of duration that position has reached, 0 to 100; 0 when the duration is unknown.
     */
    public static int getProgressPercent(long position, long duration) {
        if (duration <= 0) return 0;
        // Multiplying before dividing keeps precision: 30000 of 120000 gives 3000000 / 120000 =
        // 25.
        return (int) (position * 100 / duration);
    }

    /**
     * The theme background: a top-to-bottom gradient from the primary to the secondary colour.
     */
    public static GradientDrawable createBackground(Context context, int primary, int secondary) {
        // The context is not used to build the gradient.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{primary, secondary});
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        UtilsLib.showOrHideKeyboard(activity, visible);
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads an image (file path or content uri) into the view, showing placeholderId until it is
     * there and when it cannot be read.
     */
    public static void loadImage(Context context, String uri, int placeholderId, ImageView view) {
        // The same placeholder id covers both loading and failure.
        Glide.with(context).load(uri).placeholder(placeholderId).error(placeholderId).into(view);
    }

    /**
     * Shows the picture embedded in the audio file at path, or the default song image when it has
     * none. The file is read off the UI thread, by the widgets' cover loader.
     */
    public static void loadSongArt(Context context, String path, ImageView view) {
        // A bare Song holding only the path is all the cover loader is given here.
        Song song = new Song();
        song.data = path;
        CoverLoader.CoverRequest.from(Glide.with(context), song).checkIgnoreMediaStore(true).asBitmap().build()
                .placeholder(R.drawable.ic_img_song_default).error(R.drawable.ic_img_song_default).into(view);
    }
}
