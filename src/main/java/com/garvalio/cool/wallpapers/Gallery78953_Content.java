package com.garvalio.cool.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The photo screen that a tap on a thumbnail opens. It shows the photo at the "index_position"
 * extra, loaded through the same ImageCache as the grid.
 */
public class Gallery78953_Content extends AndromoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery78953_Content_activity_title);

		// A missing extra gives 0, the first photo. A position past the array throws.
		int position = getIntent().getIntExtra("index_position", 0);
		// The same folder as the grid's thumbnails, see Gallery78953.getPhotoPath.
		String assetName = "Gallery78953/gallery_0/" + getResources().getStringArray(R.array.Gallery78953_photo_files)[position];

		ImageView photo = (ImageView) findViewById(R.id.photo);
		// The tag marks the asset this view waits for. ImageCache sets the loaded image only while
		// the tag matches.
		photo.setTag(assetName);
		BitmapDrawable drawable = ImageCache.getInstance(this).get(assetName, new ImageRequest(photo, assetName));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			// A cached image is set at once, and the cleared tag shows that nothing is awaited.
			photo.setTag(null);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
}
