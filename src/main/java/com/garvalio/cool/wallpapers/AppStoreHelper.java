package com.garvalio.cool.wallpapers;

/**
 * Every caller of isBlocked is told false.
 */
public final class AppStoreHelper {

	// Whether this build blocks setting wallpapers. Nothing blocks it here.
	public static boolean isBlocked() {
		return false;
	}
}
