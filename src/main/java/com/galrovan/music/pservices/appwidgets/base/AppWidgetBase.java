/*
 * Shared plumbing for the home-screen widgets, with drawing split in two. The launcher's onUpdate
 * paints the plain layout with its buttons wired, then sends a broadcast, for receivers registered
 * at runtime only, carrying the widget's name and ids. MusicService calls updateAllWidgets or
 * updateWidgetByName, which route to each class's shared instance and its update method. Each
 * button becomes a PendingIntent that starts MusicService with one of the ACTION_ strings, or
 * opens MainActivity. The static helpers scale and round cover bitmaps, format the artist and
 * album line and classify the screen, so subclasses can pick a layout.
 */
package com.galrovan.music.pservices.appwidgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galrovan.music.data.models.Song;
import com.galrovan.music.pservices.MusicService;
import com.galrovan.music.pservices.appwidgets.AppWidget_4x1_Card;
import com.galrovan.music.pservices.appwidgets.AppWidget_4x1_Classic;
import com.galrovan.music.pservices.appwidgets.AppWidget_4x2;
import com.galrovan.music.pservices.appwidgets.AppWidget_4x5;
import com.galrovan.music.pservices.appwidgets.AppWidget_5x1;
import com.galrovan.music.pservices.appwidgets.AppWidget_5x2;
import com.galrovan.music.pservices.appwidgets.AppWidget_5x5;
import com.galrovan.music.pservices.helper.ScreenSize;
import com.galrovan.music.ui.main.MainActivity;

import galrovan.team.music.player.R;

/**
 * Base of the home-screen widgets. Each widget class keeps one shared instance (getInstance())
 * that MusicService updates; the instances the launcher creates for broadcasts only show the
 * widget and ask the running service to fill it.
 */
public abstract class AppWidgetBase extends AppWidgetProvider {

    public static final String ACTION_APP_WIDGET_UPDATE = "galrovan.team.music.player.appwidgetupdate";
    public static final String EXTRA_APP_WIDGET_NAME = "galrovan.team.music.playerapp_widget_name";

    public static final String ACTION_TOGGLE_PAUSE = "galrovan.team.music.player.togglepause";
    public static final String ACTION_SKIP = "galrovan.team.music.player.skip";
    public static final String ACTION_REWIND = "galrovan.team.music.player.rewind";
    public static final String ACTION_SHUFFLE = "galrovan.team.music.player.shuffle";
    public static final String ACTION_REPEAT = "galrovan.team.music.player.repeat";

    /**
     * Ids of the placed widgets the last update drew.
     */
    protected int[] appWidgetIds;

    /**
     * Pixel size of this widget (from getWidgetSize() and the screen density); 0 until
     * initDimensions has run.
     */
    protected int widgetWidth;
    protected int widgetHeight;

    /**
     * Redraws the given placed widgets from the service's state.
     */
    public abstract void update(MusicService service, int[] appWidgetIds);

    /**
     * @return width (dp), height (dp) and corner radius (dp) of the widget.
     */
    protected abstract int[] getWidgetSize();

    /**
     * Layout of the widget's RemoteViews; onUpdate draws it with no song data set, so its defaults
     * are what the user sees first.
     */
    public abstract int getLayoutId(Context context);

    /**
     * @return the name the update broadcast carries in EXTRA_APP_WIDGET_NAME.
     */
    public abstract String getWidgetName();

    public abstract int getRows();

    /**
     * The shared instance of each widget class, in the order they are updated.
     */
    private static AppWidgetBase[] widgets() {
        // A new array on each call, but holding the same shared instances; a widget class missing
        // from this list is never reached by updateAllWidgets or updateWidgetByName.
        return new AppWidgetBase[]{AppWidget_4x1_Card.getInstance(), AppWidget_4x1_Classic.getInstance(),
                AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance(), AppWidget_5x1.getInstance(),
                AppWidget_5x2.getInstance(), AppWidget_5x5.getInstance()};
    }

    /**
     * Updates every placed widget of every widget class.
     */
    public static void updateAllWidgets(MusicService service) {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        for (AppWidgetBase widget : widgets()) {
            // getClass() gives the runtime class, so AppWidget_5x5, although it extends
            // AppWidget_5x2, is looked up under its own component and gets only its own ids.
            int[] ids = manager.getAppWidgetIds(new ComponentName(service, widget.getClass()));
            // Classes with no placed widgets are skipped, so update never receives an empty id
            // list.
            if (ids != null && ids.length > 0)
                widget.update(service, ids);
        }
    }

    /**
     * Updates the given ids of the widget whose getWidgetName() equals name.
     */
    public static void updateWidgetByName(MusicService service, String name, int[] ids) {
        for (AppWidgetBase widget : widgets()) {
            // The first matching name wins and the method returns; a null or unknown name matches
            // nothing and updates nothing.
            if (widget.getWidgetName().equals(name)) {
                widget.update(service, ids);
                return;
            }
        }
    }

    /**
     * Shows the placed widgets at once with the default layout (its "no song" message) and asks
     * the running service to fill them.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A fresh RemoteViews carries only the layout and the click links, and replaces whatever
        // the widget showed before.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        linkButtons(context, views);
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        Intent intent = new Intent(ACTION_APP_WIDGET_UPDATE);
        intent.putExtra(EXTRA_APP_WIDGET_NAME, getWidgetName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Manifest receivers do not get this broadcast; when no receiver is registered at runtime,
        // nothing answers and the default layout stays.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    /**
     * Play/pause, next, previous, shuffle and repeat send their MusicService action; the cover
     * opens the app.
     */
    protected void linkButtons(Context context, RemoteViews views) {
        // All five use request code 0; their PendingIntents stay distinct because their actions
        // differ.
        views.setOnClickPendingIntent(R.id.button_toggle_play_pause, buildServiceIntent(context, ACTION_TOGGLE_PAUSE));
        views.setOnClickPendingIntent(R.id.button_next, buildServiceIntent(context, ACTION_SKIP));
        views.setOnClickPendingIntent(R.id.button_prev, buildServiceIntent(context, ACTION_REWIND));
        views.setOnClickPendingIntent(R.id.ib_shuffle, buildServiceIntent(context, ACTION_SHUFFLE));
        views.setOnClickPendingIntent(R.id.ib_repeat, buildServiceIntent(context, ACTION_REPEAT));

        Intent open = new Intent(context, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(com.utility.R.id.image,
                PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * On O and later, a service started through getForegroundService must call startForeground
     * within a few seconds, or the system treats it as an error.
     */
    private static PendingIntent buildServiceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        // Service intents have to be explicit on recent Android versions; the component makes this
        // one explicit.
        intent.setComponent(new ComponentName(context, MusicService.class));
        // From Android O a plain service start is refused while the app is in the background.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sends views to the given placed widgets.
     */
    protected void pushUpdate(Context context, RemoteViews views, int[] ids) {
        // updateAppWidget replaces each widget's whole view set, so views has to hold everything
        // the widget shows.
        AppWidgetManager.getInstance(context).updateAppWidget(ids, views);
    }

    /**
     * Scales bitmap to width x height and rounds its corners with the given radii (px).
     */
    protected static Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, float topLeft,
                                                float topRight, float bottomLeft, float bottomRight) {
        // The result is exactly width x height; both must be above 0 or createBitmap throws.
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source is scaled to fill the whole target, so its aspect ratio is not kept.
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, width, height, true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // Path takes x,y radius pairs clockwise from the top-left corner (TL, TR, BR, BL), so
        // bottomRight comes before bottomLeft. With both top radii 24 and both bottom radii 0,
        // only the top corners are rounded.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{topLeft, topLeft, topRight,
                topRight, bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        new Canvas(rounded).drawPath(path, paint);
        return rounded;
    }

    /**
     * Draws the cover at its size for these resources' density into an ARGB_8888 bitmap.
     */
    protected static Bitmap prepareCover(Resources res, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        // The intrinsic size is the bitmap's size scaled from its own density to that of res: a
        // 100 px bitmap at 160 dpi becomes 300 px for 480 dpi resources. Math.max keeps each side
        // at least 1, because createBitmap rejects 0.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(cover));
        return cover;
    }

    /**
     * @return "artist - album", or whichever of the two is not empty.
     */
    protected String buildSongInfo(Song song) {
        // Example: artist "Ana" with album "" gives "Ana". When both are empty, albumName is
        // returned as it is, empty or null.
        if (TextUtils.isEmpty(song.artistName)) return song.albumName;
        if (TextUtils.isEmpty(song.albumName)) return song.artistName;
        return song.artistName + " - " + song.albumName;
    }

    /**
     * A tall (18.5:9) screen at least 400 dp wide, like the Galaxy Note8's.
     */
    protected boolean isNote8Screen(Context context) {
        // Also requires isS8Screen, so a screen at least 400 dp wide that is not tall does not
        // count.
        return isS8Screen(context)
                && context.getResources().getConfiguration().smallestScreenWidthDp >= 400;
    }

    /**
     * A tall screen, twice as long as it is wide or longer, like the Galaxy S8's.
     */
    protected boolean isS8Screen(Context context) {
        Point size = ScreenSize.getSize(context);
        int shortSide = Math.min(size.x, size.y);
        // Example: 1080 x 2220 px is true because 2220 >= 2160, while 1080 x 1920 is false. The
        // shortSide check makes a 0 x 0 size false, and orientation does not matter, only the
        // ratio.
        return shortSide > 0 && Math.max(size.x, size.y) >= 2 * shortSide;
    }

    /**
     * A tablet-sized screen.
     */
    protected boolean isLargeScreen(Context context) {
        // The size values are ordered, so >= LARGE also accepts XLARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether the screen has its own sized widget layouts.
     */
    protected boolean isWidgetSizeEnabled(Context context) {
        return isNote8Screen(context) || isS8Screen(context) || isLargeScreen(context);
    }

    /**
     * Whether the classic layout's pixel size is known (initDimensions has run).
     */
    protected boolean isClassicEnabled(Context context) {
        return widgetWidth > 0 && widgetHeight > 0;
    }

    /**
     * Works out the widget's pixel size from getWidgetSize() and the screen density.
     */
    protected void initDimensions(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int[] size = getWidgetSize();
        // Example: 350 dp at density 2.75 is 962.5, rounded to 963 px. The third value, the corner
        // radius, is not converted here.
        widgetWidth = Math.round(size[0] * density);
        widgetHeight = Math.round(size[1] * density);
    }
}
