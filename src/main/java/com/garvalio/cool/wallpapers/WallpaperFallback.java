package com.garvalio.cool.wallpapers;

import android.app.Activity;

/**
 * A screen to set the wallpaper by other means. The app has none, so no fallback is active and
 * none is shown.
 */
public final class WallpaperFallback {

	public static boolean isFallbackActive() {
		return false;
	}

	public static boolean hasFallbackScreen() {
		return false;
	}

	/**
	 * This shows nothing and starts nothing, in line with hasFallbackScreen returning false.
	 */
	public static void showFallback(Activity activity) {
	}
}
