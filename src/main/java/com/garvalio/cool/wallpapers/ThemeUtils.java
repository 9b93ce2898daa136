/*
 * Reads the accent color from the theme of a given context.
 */
package com.garvalio.cool.wallpapers;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {

	// The colorAccent of the context's theme.
	public static int getAccentColor(Context context) {
		TypedValue value = new TypedValue();
		// With resolveRefs true, a reference to a color resource is followed down to the color
		// itself.
		context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
		return value.data;
	}
}
