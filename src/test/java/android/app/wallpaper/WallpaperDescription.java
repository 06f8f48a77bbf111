package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method signature,
 * and SDK 35 lacks it; without it the shadow can't be read and WallpaperManager can't load.
 */
public class WallpaperDescription {
}
