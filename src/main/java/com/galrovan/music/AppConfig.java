package com.galrovan.music;

/**
 * App-wide switches.
 */
public class AppConfig {

    /**
     * Whether the screens place ads.
     */
    public static boolean adsEnabled = true;
}
