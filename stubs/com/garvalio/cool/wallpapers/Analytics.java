// Stand-in for the analytics service, which is not to be had here: each event goes to the log.
package com.garvalio.cool.wallpapers;

import android.util.Log;

public final class Analytics {

	public static void logEvent(String category, String action) {
		Log.i("Analytics", category + ": " + action);
	}

	public static void logEvent(String category, String action, String label) {
		Log.i("Analytics", category + ": " + action + " (" + label + ")");
	}
}
