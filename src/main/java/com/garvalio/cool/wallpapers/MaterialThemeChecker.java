package com.garvalio.cool.wallpapers;

import android.content.Context;
import android.os.Build;

public class MaterialThemeChecker {

	// The platform offers the material theme from Lollipop on; it knows no other by name.
	public boolean isThemeAvailable(Context context, String themeName) {
		// Any other name, including "Material" in another case, gives false on every version.
		return "material".equals(themeName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
