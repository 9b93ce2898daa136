// Stand-in for the ad service, which is not to be had here: it is handed the banner area and
// loads no ad into it.
package com.garvalio.cool.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

	public static void loadBanner(Activity activity, LinearLayout bannerLayout) {
	}
}
