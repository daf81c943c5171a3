package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which
 * SDK 35 lacks, so WallpaperManager cannot load without it. Nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
}
