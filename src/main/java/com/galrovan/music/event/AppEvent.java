package com.galrovan.music.event;

/**
 * App-wide events posted on the default EventBus.
 */
public enum AppEvent {
    /** The current theme was changed; screens redraw their background. */
    CHANGE_THEME,
    /** A playlist, or the favourites, changed; the playlists tab shows its list again. */
    PLAYLIST_CHANGED
}
