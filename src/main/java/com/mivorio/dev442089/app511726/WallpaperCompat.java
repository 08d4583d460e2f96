/*
 * Probes the platform's wallpaper paths: whether the app holds SET_WALLPAPER, whether any activity
 * answers ACTION_SET_WALLPAPER, and opening that activity.
 */
package com.mivorio.dev442089.app511726;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Device differences in setting the wallpaper.
 */
public class WallpaperCompat {
    /**
     * Where the screens would set the wallpaper themselves: true when the app may not, so the
     * "set as" chooser is needed there too.
     */
    public static boolean requiresChooser() {
        // Asked on the Application, checkCallingOrSelfPermission reports this app's own grant when
        // no IPC call is in progress.
        return MivorioApplication.getInstance().checkCallingOrSelfPermission(Manifest.permission.SET_WALLPAPER)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the platform offers its own wallpaper picker.
     */
    public static boolean hasFallback() {
        MivorioApplication application = MivorioApplication.getInstance();
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(application.getPackageManager()) != null;
    }

    /**
     * Opens the platform's wallpaper picker.
     */
    public static void openFallback(Activity activity) {
        // Call only after hasFallback returns true; with no handler, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
