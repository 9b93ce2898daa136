package com.garvalio.cool.wallpapers;

import android.widget.ImageView;

/**
 * A view waiting for an asset. ImageCache sets the loaded image on the view only while the
 * view's tag still names this asset.
 */
public final class ImageRequest {

	/**
	 * ImageCache reads the view directly, and its tag decides whether the image lands.
	 */
	final ImageView view;
	final String assetName;

	public ImageRequest(ImageView view, String assetName) {
		this.view = view;
		this.assetName = assetName;
	}
}
