// Robolectric 4.18.1's WallpaperManager shadow names this class, which Android SDK 35 lacks, so
// WallpaperManager could not load under it. This empty class only lets it load; the app does not
// use it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
