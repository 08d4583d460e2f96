/*
 * Answers whether the app may set a wallpaper by asking the platform WallpaperManager, reached
 * through the Application instance, so it must run after MivorioApplication.onCreate.
 */
package com.mivorio.dev442089.app511726;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device lets the app do.
 */
public class DeviceCapabilities {
    /**
     * True when the device can't take a wallpaper from the app: it has no wallpaper at all, or a
     * policy forbids setting one.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported()) {
            return true;
        }
        // isSetWallpaperAllowed exists only from API 24; below it the answer is false, so older
        // devices count as supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
    }
}
