/*
 * Stand-in for an Android 16 platform class, for the tests only. Robolectric 4.18.1's WallpaperManager
 * shadow names this class in its fields and methods, and the Android 15 runtime that the tests run on
 * lacks it, so without it every use of WallpaperManager fails with NoClassDefFoundError. The app never
 * uses it.
 */
package android.app.wallpaper;

/**
 * Needs no members: only its class name has to resolve when the WallpaperManager shadow loads.
 */
public final class WallpaperDescription {
}
